/*
 * Extends the column selection one column to the left by moving its lead, skipping hidden columns
 * by calling itself again.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;

class SelectLeftAction extends AbstractAction {

	final ExcelLikeTable table;

	public SelectLeftAction(final ExcelLikeTable table) {
		super("Select Left");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		final ListSelectionModel colSelect = this.table.getColumnModel().getSelectionModel();

		// Stops once column 0 is in the selection, which also ends the recursion; an empty
		// selection gives -1 and stops too.
		if (colSelect.getMinSelectionIndex() <= 0) {
			return;
		}

		int col = colSelect.getLeadSelectionIndex();
		--col;
		colSelect.setLeadSelectionIndex(col);
		// A hidden column repeats the step until a visible column is reached.
		if (!this.table.isColumnVisible(col)) {
			this.actionPerformed(e);
		}
	}
}
