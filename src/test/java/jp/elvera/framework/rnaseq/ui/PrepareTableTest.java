/*
 * Builds the sample table from a grouping of FASTQ files, edits sample names through the real cell
 * editor, and toggles the process column through its header check box, reading the selection back
 * as groups. groupToTableData turns each group into a row of name, paths, file sizes and a tick,
 * and tableModelToGroup turns the ticked rows back into groups. The header box is a static field,
 * so its state carries from step to step. Header clicks are sent as synthetic mouse events, so the
 * table is sized and laid out but not shown.
 */
package jp.elvera.framework.rnaseq.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrepareTableTest {
    @TempDir
    Path dir;

    /**
     * Clicks five pixels inside the process column's header cell, found through its view index so
     * it still hits after columns move.
     */
    private static void clickHeader(PrepareTable table) {
        JTableHeader header = table.getTableHeader();
        Rectangle cell = header.getHeaderRect(table.convertColumnIndexToView(PrepareTable.PROCESS_COLUMN_INDEX));
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
                cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
    }

    /** Types a name into the sample cell and commits it; returns the warning shown, or null. */
    private static String rename(PrepareTable table, int row, String name) throws Exception {
        // The watcher starts first, since a rejected name shows a modal warning from
        // stopCellEditing.
        CompletableFuture<String> warning = DialogAnswer.click("OK");
        boolean[] stopped = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            table.editCellAt(row, PrepareTable.SAMPLE_COLUMN_INDEX);
            // The sample column's editor must be a SampleNameCellEditor whose component is a
            // JTextArea.
            SampleNameCellEditor editor = (SampleNameCellEditor) table.getCellEditor();
            ((JTextArea) editor.getComponent()).setText(name);
            stopped[0] = editor.stopCellEditing();
            // A refused edit is cancelled, so the table is not left editing when the next rename
            // starts.
            if (!stopped[0]) editor.cancelCellEditing();
        });
        if (stopped[0]) {
            warning.cancel(false);
            return null;
        }
        return warning.get(10, TimeUnit.SECONDS);
    }

    @Test
    void groupsSamplesEditsNamesTicksThroughTheHeaderAndGivesBackTheTickedGroups() throws Exception {
        // Files of 5, 3 and 1 bytes; the row data carries these sizes.
        Path a1 = Files.writeString(dir.resolve("A_R1.fq.gz"), "12345");
        Path a2 = Files.writeString(dir.resolve("A_R2.fq.gz"), "123");
        Path b1 = Files.writeString(dir.resolve("B.fq.gz"), "1");
        // A TreeMap keeps groups sorted by name, so A becomes row 0 and B row 1.
        TreeMap<String, List<Path>> groups = new TreeMap<>(Map.of("A", List.of(a1, a2), "B", List.of(b1)));
        DefaultTableModel model = PrepareTable.createEmptyModel();
        for (Object[] row : PrepareTable.groupToTableData(groups)) model.addRow(row);
        // Row for A: name, its two paths in order, their sizes 5 and 3, and ticked.
        assertArrayEquals(new Object[] {"A", new Path[] {a1, a2}, new Long[] {5L, 3L}, true}, PrepareTable.groupToTableData(groups)[0]);

        PrepareTable[] holder = new PrepareTable[1];
        SwingUtilities.invokeAndWait(() -> {
            // The table is built on an empty model and must still work after setModel replaces it.
            holder[0] = new PrepareTable(PrepareTable.createEmptyModel());
            holder[0].setModel(model);
            holder[0].setSize(600, 100);
            holder[0].getTableHeader().setSize(600, 20);
            holder[0].doLayout();
        });
        PrepareTable table = holder[0];
        // Row 1 is B; renaming it to A clashes with row 0.
        assertEquals("Sample name must be unique.", rename(table, 1, "A"));
        assertEquals("Sample name must not be empty.", rename(table, 1, ""));
        // A slash is refused because it cannot appear in a file name.
        assertEquals("Sample name contains invalid character(s) as a file name.", rename(table, 1, "x/B"));
        // A valid new name is accepted and no warning appears.
        assertNull(rename(table, 1, "B2"));

        SwingUtilities.invokeAndWait(() -> {
            // Every row starts ticked, so the header box is fully selected.
            assertTrue(PrepareTable.selectAllBox.isSelected() && !PrepareTable.selectAllBox.isIndeterminate());
            clickHeader(table);
            // Two rows with none ticked after the header click; after the later click the same
            // call gives two of two.
            assertArrayEquals(new int[] {2, 0}, table.countProcessSelection());
            assertFalse(PrepareTable.selectAllBox.isSelected());
            // With nothing ticked, no group comes back.
            assertTrue(PrepareTable.tableModelToGroup(model).isEmpty());

            // The column can be dragged elsewhere; a tick and the header still act on the process column.
            table.moveColumn(3, 0);
            JLabel processHeader = (JLabel) table.getTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(table, "Check All", false, false, -1, 0);
            assertSame(PrepareTable.selectAllBox, processHeader.getIcon());
            // After the move the process column is view column 0, so this ticks only row 1, B2.
            table.setValueAt(true, 1, 0);
            // One of two rows ticked leaves the header box indeterminate.
            assertTrue(PrepareTable.selectAllBox.isIndeterminate());
            assertEquals(Map.of("B2", List.of(b1)), PrepareTable.tableModelToGroup(model));
            // From the mixed state, a header click ticks every row.
            clickHeader(table);
            assertArrayEquals(new int[] {2, 2}, table.countProcessSelection());
            // Keys come back in row order, A then the renamed B2.
            assertEquals(List.of("A", "B2"), List.copyOf(PrepareTable.tableModelToGroup(model).keySet()));
            assertEquals(List.of(a1, a2), PrepareTable.tableModelToGroup(model).get("A"));
        });
    }
}
