/*
 * Shows a hand cursor on the table header while the pointer is over model column 3 of a table that
 * has rows, and the default cursor everywhere else.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

class HeaderCursorListener extends MouseAdapter {
	HeaderCursorListener(final PrepareTable table) {}

	@Override
	public void mouseMoved(final MouseEvent e) {
		final JTableHeader h = (JTableHeader) e.getSource();
		// The cursor is reset first so that every early return leaves the default cursor.
		h.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		final JTable t = h.getTable();
		final int rows = t.getRowCount();

		if (rows <= 0) {
			return;
		}
		if (t.convertColumnIndexToModel(t.columnAtPoint(e.getPoint())) != 3) {
			return;
		}
		h.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
