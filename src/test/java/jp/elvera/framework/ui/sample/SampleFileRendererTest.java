/*
 * Exercises SampleFileRenderer and SampleFileCellEditor on a one-column JTable whose cell holds a
 * DefaultListModel of files. Both the renderer and the editor are expected to return a JScrollPane
 * whose nested labels list the file names, which the shared texts helper collects. All Swing work
 * runs inside invokeAndWait, so components are touched on the event dispatch thread. The second
 * test covers a cell whose value is null.
 */
package jp.elvera.framework.ui.sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SampleFileRendererTest {

    @Test
    void rendererAndEditorShowTheRowOfFiles(@TempDir Path dir) throws Exception {
        DefaultListModel<File> files = new DefaultListModel<>();
        // The files are really created in the temporary directory, yet the expected texts are only
        // their bare names, not full paths.
        files.addElement(Files.createFile(dir.resolve("a.CEL")).toFile());
        files.addElement(Files.createFile(dir.resolve("b.txt")).toFile());
        DefaultTableModel model = new DefaultTableModel(new Object[][]{{files}}, new Object[]{"Files"});
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(model);
            table.getColumnModel().getColumn(0).setCellRenderer(new SampleFileRenderer());
            table.getColumnModel().getColumn(0).setCellEditor(new SampleFileCellEditor());
            // prepareRenderer returns the renderer's component for row 0, column 0 without
            // painting it; the cast assumes that component is a scroll pane.
            JScrollPane shown = (JScrollPane) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
            assertEquals(List.of("a.CEL", "b.txt"), SampleImportInformationCellEditorTest.texts(shown));
            assertTrue(table.editCellAt(0, 0));
            assertEquals(List.of("a.CEL", "b.txt"),
                    SampleImportInformationCellEditorTest.texts((JScrollPane) table.getEditorComponent()));
            assertTrue(table.getCellEditor().stopCellEditing());
            // assertSame rather than assertEquals: ending the edit must store back the very same
            // list model instance.
            assertSame(files, model.getValueAt(0, 0));
        });
    }

    @Test
    void editorShowsACellWithNoFilesEmpty() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[][]{{null}}, new Object[]{"Files"});
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(model);
            table.getColumnModel().getColumn(0).setCellEditor(new SampleFileCellEditor());
            assertTrue(table.editCellAt(0, 0));
            assertEquals(List.of(), SampleImportInformationCellEditorTest.texts((JScrollPane) table.getEditorComponent()));
        });
    }
}
