/*
 * A left click on the process column's header sets every selectable row's process value to one
 * shared state.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

class ProcessSelectHeaderListener extends MouseAdapter {
	final PrepareTable prepareTable;

	ProcessSelectHeaderListener(PrepareTable prepareTable) {

		this.prepareTable = Objects.requireNonNull(prepareTable);
	}

	@Override
	public void mouseClicked(MouseEvent event) {

		if(!SwingUtilities.isLeftMouseButton(event)) return;

		final JTableHeader header = (JTableHeader) event.getSource();
		final JTable table = header.getTable();
		if(!table.isEnabled() || !header.isEnabled())return;

		final int rowCount = table.getRowCount();
		if(rowCount <= 0)return;

		final int viewColumn = table.columnAtPoint(event.getPoint());
		if(viewColumn < 0 || table.convertColumnIndexToModel(viewColumn) != PrepareTable.PROCESS_COLUMN_INDEX)return;
		// A pending edit is committed first; if it cannot be stopped, the click does nothing, so
		// the edited value is not overwritten.
		if(table.isEditing() && !table.getCellEditor().stopCellEditing())return;
		final int[] count = prepareTable.countProcessSelection();
		if(count[0] == 0) return;
		// With count {3, 1} every selectable row is set to true; with {3, 3} every one is set to
		// false, so repeated clicks toggle.
		final boolean nextState = count[1] < count[0];
		for(int row = 0; row < rowCount; row++) {
			// Rows that are not selectable keep their value.
			if(prepareTable.isProcessSelectable(row))table.setValueAt(nextState, row, viewColumn);
		}
		prepareTable.refreshProcessSelectionHeader();
		header.repaint();
	}
}
