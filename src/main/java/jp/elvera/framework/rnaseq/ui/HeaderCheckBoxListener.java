/*
 * A click on the Process header sets that column for every row from the shared select-all box. An
 * indeterminate box checks all rows; otherwise every row and the box flip to the opposite of the
 * box's current state.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

class HeaderCheckBoxListener extends MouseAdapter {
	HeaderCheckBoxListener(final PrepareTable table) {}

	@Override
	public void mouseClicked(final MouseEvent e) {
		final JTableHeader h = (JTableHeader) e.getSource();
		final JTable t = h.getTable();
		final int rows = t.getRowCount();
		if (rows <= 0) {
			return;
		}
		final int col = t.columnAtPoint(e.getPoint());
		if (t.convertColumnIndexToModel(col) != PrepareTable.PROCESS_COLUMN_INDEX) {
			return;
		}
		// An open edit is stopped first so its pending value cannot later overwrite the values set
		// below.
		if (t.isEditing()) {
			t.getCellEditor().stopCellEditing();
		}

		final boolean mixed = PrepareTable.selectAllBox.isIndeterminate();
		final boolean b = PrepareTable.selectAllBox.isSelected();
		if (mixed) {
			for (int i = 0; i < rows; i++) {
				t.setValueAt(Boolean.TRUE, i, col);
			}
		} else {
			for (int i = 0; i < rows; i++) {
				t.setValueAt(!b, i, col);
			}
			PrepareTable.selectAllBox.setSelected(!b);
		}
		h.repaint();
	}
}
