/*
 * Moves the selection one visible column to the right and collapses it to a single cell.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveRightAction extends AbstractAction {
	final ExcelLikeTable table;

	public MoveRightAction(final ExcelLikeTable table) {
		super("Move Right");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		final int col = this.table.getSelectedColumn();
		// -1 means no column is selected.
		if (col < 0) {
			return;
		}
		final int colCount = this.table.getColumnCount();
		// Hidden columns are skipped; if no visible column lies to the right, up to the last
		// index, the selection stays as it is.
		for (int nextCol = col + 1; nextCol < colCount; nextCol++) {
			if (!this.table.isColumnVisible(nextCol)) {
				continue;
			}
			this.table.setColumnSelectionInterval(nextCol, nextCol);
			final int nextRow = this.table.getSelectionModel().getAnchorSelectionIndex();
			// Reapplies the anchor row so that only one row stays selected.
			this.table.setRowSelectionInterval(nextRow, nextRow);
			return;
		}
	}

}
