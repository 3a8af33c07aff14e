/*
 * Moves the selection one visible column to the left and collapses it to a single cell.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveLeftAction extends AbstractAction {
	final ExcelLikeTable table;

	public MoveLeftAction(final ExcelLikeTable table) {
		super("Move Left");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		final int col = this.table.getSelectedColumn();
		// -1 means no column is selected.
		if (col < 0) {
			return;
		}
		int prevCol;
		// Hidden columns are skipped; if no visible column lies to the left, the selection stays
		// as it is.
		for (prevCol = col - 1; 0 <= prevCol; prevCol--) {
			if (!this.table.isColumnVisible(prevCol)) {
				continue;
			}
			this.table.setColumnSelectionInterval(prevCol, prevCol);
			// Reapplies the anchor row so that only one row stays selected.
			final int prevRow = this.table.getSelectionModel().getAnchorSelectionIndex();
			this.table.setRowSelectionInterval(prevRow, prevRow);
			return;
		}
	}

}
