/*
 * Fills a ProcessTable with four samples whose trimming, alignment and post-alignment statuses
 * cover each state, and checks the text, alignment and colour of each rendered cell. It then moves
 * the pointer over the icon at the right end of done cells, through the table's last mouse
 * listener, to check the report tooltips, also after two columns are swapped. When no desktop is
 * available, a click on a done cell is expected to throw from the desktop call. The table is laid
 * out off screen on the event thread.
 */
package jp.elvera.framework.rnaseq.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.elvera.framework.rnaseq.status.AlignmentStatus;
import jp.elvera.framework.rnaseq.status.PostAlignmentStatus;
import jp.elvera.framework.rnaseq.status.PreAlignmentStatus;
import jp.elvera.framework.rnaseq.status.State;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessTableTest {
    @TempDir
    Path dir;

    /**
     * Every pre-alignment status made here keeps 950,000 of 1,000,000 reads.
     */
    private static PreAlignmentStatus pre(State state) {
        PreAlignmentStatus status = new PreAlignmentStatus();
        status.setState(state);
        status.setReadsBeforeFiltering(1_000_000);
        status.setReadsAfterFiltering(950_000);
        return status;
    }

    private static AlignmentStatus aligned(State state, float rate) {
        AlignmentStatus status = new AlignmentStatus();
        status.setState(state);
        status.setAlignmentRate(rate);
        return status;
    }

    private static PostAlignmentStatus post(State state) {
        // Made as an empty anonymous subclass; only its state is set.
        PostAlignmentStatus status = new PostAlignmentStatus() { };
        status.setState(state);
        return status;
    }

    /**
     * Returns the renderer's label or, for a composite cell, the first child label without an
     * icon, which holds the text; null if there is none.
     */
    private static JLabel label(ProcessTable table, int row, int column) {
        Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
        if (cell instanceof JLabel label) return label;
        for (Component child : ((Container) cell).getComponents()) {
            if (child instanceof JLabel label && label.getIcon() == null) return label;
        }
        return null;
    }

    /** Moves the pointer over the icon at the right end of a cell and returns the tooltip shown. */
    private static String hover(ProcessTable table, ReportLinkListener listener, int row, int column) {
        Rectangle cell = table.getCellRect(row, column, false);
        // Three pixels from the right edge and two from the top, where the report icon sits.
        listener.mouseMoved(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + cell.width - 3, cell.y + 2, 0, false));
        // The tooltip is read straight after the move, so the listener must set it before
        // returning.
        return table.getToolTipText();
    }

    @Test
    void rendersEveryStateAndLinksDoneCellsToTheirReports() throws Exception {
        PreAlignmentStatus trimmed = pre(State.DONE);
        trimmed.setReport(Files.writeString(dir.resolve("s1.html"), "<html/>"));
        AlignmentStatus mapped = aligned(State.DONE, 0.9512f);
        mapped.setSummary(Files.writeString(dir.resolve("s1.summary.txt"), "Overall alignment rate: 95.12%"));
        Object[][] rows = {
                {"s1", trimmed, mapped, post(State.DONE)},
                {"s2", pre(State.INVALID_INPUT), aligned(State.ERROR, 0), post(State.ERROR)},
                {"s3", pre(State.EXCLUDED), aligned(State.EXCLUDED, 0), post(State.NONE)},
                {"s4", pre(State.CANCELLED), aligned(State.DONE, 0.5f), post(State.NONE)}};
        ProcessTable[] holder = new ProcessTable[1];
        SwingUtilities.invokeAndWait(() -> {
            ProcessTable table = holder[0] = new ProcessTable(new ProcessTableModel(rows, new String[] {"Sample", "Trimming", "Alignment", "Post"}));
            table.setSize(800, 200);
            table.doLayout();
        });
        ProcessTable table = holder[0];
        SwingUtilities.invokeAndWait(() -> {
            // The kept count is grouped with commas, followed by its share, 950,000 of 1,000,000
            // as 95.00%.
            assertEquals("950,000 (95.00%)", label(table, 0, 1).getText());
            assertEquals(SwingConstants.RIGHT, label(table, 0, 1).getHorizontalAlignment());
            assertEquals("Invalid input", label(table, 1, 1).getText());
            assertEquals("Excluded", label(table, 2, 1).getText());
            // A cancelled trimming step is expected to show as pending.
            assertEquals("Pending...", label(table, 3, 1).getText());
            assertEquals("95.12%", label(table, 0, 2).getText());
            assertEquals("Failed", label(table, 1, 2).getText());
            // The failed cell's colour must differ from the table's, and the same colour is
            // expected in the post column.
            Color error = label(table, 1, 2).getForeground();
            assertNotEquals(table.getForeground(), error);
            // A cell drawn after a failed one takes the table's colour again.
            assertEquals(table.getForeground(), label(table, 3, 2).getForeground());
            assertEquals("Excluded", label(table, 2, 2).getText());
            assertEquals(error, label(table, 1, 3).getForeground());
            assertEquals(SwingConstants.RIGHT, label(table, 0, 3).getHorizontalAlignment());
        });

        // The report link listener must be the last mouse listener the table has.
        ReportLinkListener listener = (ReportLinkListener) table.getMouseListeners()[table.getMouseListeners().length - 1];
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("Open fastp report.", hover(table, listener, 0, 1));
            assertEquals("Open HISAT2 summary.", hover(table, listener, 0, 2));
            // A failed cell has no link, so no tooltip.
            assertNull(hover(table, listener, 1, 2));
            // Dragged columns keep their meaning.
            table.moveColumn(1, 2);
            assertEquals("Open HISAT2 summary.", hover(table, listener, 0, 1));
            assertEquals("Open fastp report.", hover(table, listener, 0, 2));
        });
        if (!Desktop.isDesktopSupported()) {
            // Without a desktop here, a click on a done cell gets as far as asking the desktop to open the file.
            Rectangle cell = table.getCellRect(0, 2, false);
            // Clicks at the same icon spot the hover uses, on the alignment cell, which is now
            // view column 2.
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + cell.width - 3, cell.y + 2, 1, false);
            assertThrows(UnsupportedOperationException.class, () -> listener.mouseClicked(click));
        }
    }
}
