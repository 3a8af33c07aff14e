/*
 * Holds helpers shared by the sample cell-editor tests, plus one test for the import-information
 * editor. texts gathers label texts depth-first from a component tree. doubleClickCell shows a
 * two-row table (an XML row and a null row) in a frame and double-clicks the first row's editor.
 * It then waits for a window of the given class, reads its labels, and checks that the edit ends
 * with the value unchanged. The frame is disposed in finally, so a failed assertion does not leave
 * it open.
 */
package jp.elvera.framework.ui.sample;

import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.SampleImportInformation;

class SampleImportInformationCellEditorTest {

    /**
     * The helper recurses into every child that is a Container. Because JLabel is itself a
     * Container, a label's own children are visited right after its text is added.
     */
    static List<String> texts(Container c) {
        List<String> all = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel l) {
                all.add(l.getText());
            }
            if (child instanceof Container cc) {
                all.addAll(texts(cc));
            }
        }
        return all;
    }

    /**
     * Puts {xml} and {null} in a table column with the renderer and editor, double-clicks the
     * edited cell's label and returns the label texts of the window it opens. Checks that an
     * empty cell says the information is unavailable and that ending the edit keeps the value.
     */
    static List<String> doubleClickCell(String xml, TableCellRenderer renderer, TableCellEditor editor,
            Class<? extends JDialog> windowClass) throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[][]{{xml}, {null}}, new Object[]{"Info"});
        JTable table = new JTable(model);
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        table.getColumnModel().getColumn(0).setCellEditor(editor);
        JFrame frame = new JFrame();
        // A one-element array lets the lambda run by invokeAndWait hand the editor component back
        // to the calling thread.
        Component[] label = new Component[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.add(table);
                frame.pack();
                frame.setVisible(true);
                // Row 1 holds null, so this renders the empty case; the cast assumes the renderer
                // returns a JLabel for it.
                JLabel empty = (JLabel) table.prepareRenderer(renderer, 1, 0);
                assertEquals("Information is unavailable.", empty.getToolTipText());
                // Only the tooltip manager listens: a double click opens nothing.
                assertTrue(Arrays.stream(empty.getMouseListeners()).allMatch(l -> l instanceof javax.swing.ToolTipManager));
                assertTrue(table.editCellAt(0, 0));
                label[0] = table.getEditorComponent();
            });
            // The click is queued rather than awaited, and the window is then polled for with
            // await. The event is a MOUSE_CLICKED at (5, 5) with click count 2 and button 1.
            SwingUtilities.invokeLater(() -> label[0].dispatchEvent(new MouseEvent(label[0],
                    MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
            await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> windowClass.isInstance(w) && w.isShowing()));
            List<String> shown = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                Window window = Arrays.stream(Window.getWindows())
                        .filter(w -> windowClass.isInstance(w) && w.isShowing()).findFirst().orElseThrow();
                // The opened window must be owned by the frame that holds the table.
                assertEquals(frame, window.getOwner());
                shown.addAll(texts((Container) window));
                window.dispose();
            });
            SwingUtilities.invokeAndWait(() -> {
                // The model value must still equal the original XML after the editor accepts
                // ending the edit.
                assertTrue(table.getCellEditor().stopCellEditing());
                assertEquals(xml, model.getValueAt(0, 0));
            });
            return shown;
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void doubleClickShowsImportInformationAndEditKeepsValue() throws Exception {
        SampleImportInformation info = new SampleImportInformation();
        info.setSampleFileFormat("Tab-delimited");
        info.setSameIDTreat("Average");
        info.setUseGreaterCutoff(true);
        info.setGreaterCutoff(2.5f);
        List<String> shown = doubleClickCell(info.getXmlString(), new SampleImportInformationCellRenderer(),
                new SampleImportInformationCellEditor(), SampleImportInformationWindow.class);
        // Only a subset of the labels is checked, so the window's other labels and their order do
        // not matter.
        assertTrue(shown.containsAll(List.of("File Format:", "Tab-delimited", "Average", "2.5")), shown::toString);
    }
}
