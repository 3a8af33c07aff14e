/*
 * Hides column 0 by index and column "c" by name. Both are expected to shrink to zero width, so a
 * point at x=1 falls in column 1. Showing them again without a width gives 100 pixels, and showing
 * with 60 gives 60. An unknown name is expected to throw IllegalArgumentException.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job 3: a column is hidden and shown by index and by name. */
class ColumnHideTableTest {

	@Test
	void hidesAndShowsByIndexAndByName() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final ColumnHideTable table = new ColumnHideTable(new Object[][] {{"1", "2", "3"}}, new Object[] {"a", "b", "c"});
			// With auto-resize off, widths are not shared out among columns, so the assertions see
			// exact values.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			final JFrame frame = new JFrame();
			frame.add(new JScrollPane(table));
			frame.setSize(400, 200);
			frame.setVisible(true);
			try {
				table.hideColumn(0);
				table.hideColumn("c");
				// validate lays out the table so the column model reports the new widths.
				frame.validate();
				assertEquals(0, table.getColumnModel().getColumn(0).getWidth());
				assertEquals(0, table.getColumnModel().getColumn(2).getWidth());
				// Column 0 has zero width, so the first visible pixel belongs to column 1.
				assertEquals(1, table.columnAtPoint(new java.awt.Point(1, 1)));

				table.showColumn("c", 60);
				table.showColumn(0);
				frame.validate();
				assertEquals(100, table.getColumnModel().getColumn(0).getWidth());
				assertEquals(60, table.getColumnModel().getColumn(2).getWidth());
				assertThrows(IllegalArgumentException.class, () -> table.hideColumn("missing"));
			} finally {
				frame.dispose();
			}
		});
	}
}
