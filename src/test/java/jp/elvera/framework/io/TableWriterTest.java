/*
 * Writes one table three ways through TableWriter and compares the exact text. The first is a
 * JTable in view order with headers, the second the bare model without headers, and the third the
 * model with headers written to a private Clipboard. Cells are separated by tabs, rows end with
 * the platform line separator, and a null cell becomes an empty field.
 */
package jp.elvera.framework.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableWriterTest {

    private static final String NL = System.lineSeparator();

    @TempDir
    Path dir;

    @Test
    void writesTabSeparatedTextToFileAndClipboard() throws Exception {
        final DefaultTableModel model = new DefaultTableModel(
                new Object[][] {{"b", 2, "say \"hi\""}, {"a", null, "x"}}, new Object[] {"id", "n", "note"});
        final JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);
        // Sorting by id and moving the note column to the front make view order differ from model
        // order, so the first write shows the writer follows the view.
        table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
        table.moveColumn(2, 0);

        final File file = dir.resolve("table.tsv").toFile();
        new TableWriter(new FileWriter(file)).write(table, true);
        assertEquals("note\tid\tn" + NL + "x\ta\t" + NL + "say \"hi\"\tb\t2" + NL, Files.readString(file.toPath()));

        new TableWriter(new FileWriter(file)).write(model, false);
        // Writing the model ignores the sorter and the column move, and the false flag drops the
        // header row; FileWriter replaces the earlier content.
        assertEquals("b\t2\tsay \"hi\"" + NL + "a\t\tx" + NL, Files.readString(file.toPath()));

        final Clipboard clipboard = new Clipboard("test");
        new TableWriter(clipboard).write(model, true);
        // Only the clipboard text loses the double quotes around hi; the file output keeps them.
        assertEquals("id\tn\tnote" + NL + "b\t2\tsay hi" + NL + "a\t\tx" + NL,
                clipboard.getData(DataFlavor.stringFlavor));
    }
}
