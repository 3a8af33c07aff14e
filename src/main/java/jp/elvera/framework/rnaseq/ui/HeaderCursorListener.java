/*
 * Shows a hand cursor over the process column's header when clicking it can change rows. The
 * cursor is reset to default on every move, so leaving that column restores it. The column test
 * uses the model index, so reordered columns still work, and the hand needs rows, enabled table
 * and header, and countProcessSelection()[0] above zero.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

class HeaderCursorListener extends MouseAdapter {
	final PrepareTable prepareTable;

	HeaderCursorListener(PrepareTable prepareTable) {

		this.prepareTable = Objects.requireNonNull(prepareTable);
	}

	@Override
	public void mouseMoved(MouseEvent event) {

		final JTableHeader header = (JTableHeader) event.getSource();
		header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		final JTable table = header.getTable();
		if(table.getRowCount() <= 0)return;
		final int viewColumn = table.columnAtPoint(event.getPoint());
		if(viewColumn < 0 || table.convertColumnIndexToModel(viewColumn) != PrepareTable.PROCESS_COLUMN_INDEX)return;
		if(table.isEnabled() && header.isEnabled() && prepareTable.countProcessSelection()[0] > 0) {
			header.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}
}
