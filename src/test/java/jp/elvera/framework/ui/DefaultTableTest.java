package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job 2: border drag and fit in the body and the header, and the default row sorter. */
class DefaultTableTest {

	static void mouse(Component c, int id, int x, int y, int clicks) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	static void drag(Component c, int x, int y, int toX, int toY) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 1);
		mouse(c, MouseEvent.MOUSE_DRAGGED, toX, toY, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, toX, toY, 1);
	}

	static void doubleClick(Component c, int x, int y) {
		for (int n = 1; n <= 2; n++) {
			mouse(c, MouseEvent.MOUSE_PRESSED, x, y, n);
			mouse(c, MouseEvent.MOUSE_RELEASED, x, y, n);
			mouse(c, MouseEvent.MOUSE_CLICKED, x, y, n);
		}
	}

	@Test
	void bordersResizeAndFitAndTheSorterSorts() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final DefaultTable table = new DefaultTable(new Object[][] {{"a_b", "x"}, {"a b", "a much longer cell text"}}, new Object[] {"k", "v"});
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			final JFrame frame = new JFrame();
			frame.add(new JScrollPane(table));
			frame.setSize(500, 300);
			frame.setVisible(true);
			try {
				// Drag the lower border of row 0 down by 20 pixels.
				final int h = table.getRowHeight(0);
				drag(table, 20, h - 1, 20, h + 19);
				assertEquals(h + 20, table.getRowHeight(0));
				// A double click on that border fits the row to its content again.
				doubleClick(table, 20, h + 19);
				assertTrue(table.getRowHeight(0) < h + 20);

				// Drag the right border of column 0 right by 30 pixels.
				final int w = table.getColumnModel().getColumn(0).getWidth();
				drag(table, w - 1, 5, w + 29, 5);
				frame.validate();
				assertEquals(w + 30, table.getColumnModel().getColumn(0).getWidth());
				// A double click on the border of column 1 in the body fits its cells to the long text.
				final int right = table.getCellRect(0, 1, true).x + table.getColumnModel().getColumn(1).getWidth();
				doubleClick(table, right - 1, 5);
				frame.validate();
				final int fitted = table.getColumnModel().getColumn(1).getWidth();
				assertEquals(table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1).getPreferredSize().width, table.getCellRect(1, 1, false).width);

				// A double click on the header border of column 1 fits it too.
				table.getColumnModel().getColumn(1).setPreferredWidth(300);
				frame.validate();
				final int edge = table.getTableHeader().getHeaderRect(1).x + 299;
				mouse(table.getTableHeader(), MouseEvent.MOUSE_MOVED, edge, 5, 0);
				doubleClick(table.getTableHeader(), edge, 5);
				frame.validate();
				assertEquals(fitted, table.getColumnModel().getColumn(1).getWidth());

				// A click on a header sorts; the default sorter puts a space before an underscore.
				mouse(table.getTableHeader(), MouseEvent.MOUSE_MOVED, 20, 5, 0);
				mouse(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 20, 5, 1);
				assertEquals("a b", table.getValueAt(0, 0));
				assertEquals("a_b", table.getValueAt(1, 0));
			} finally {
				frame.dispose();
			}
		});
	}
}
