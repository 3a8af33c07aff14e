/*
 * Extends the column selection one column to the right by moving its lead, skipping hidden columns
 * by calling itself again.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;

class SelectRightAction extends AbstractAction {
	final ExcelLikeTable table;

	public SelectRightAction(final ExcelLikeTable table) {
		super("Select Right");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		final ListSelectionModel colSelect = this.table.getColumnModel().getSelectionModel();
		int col = colSelect.getMaxSelectionIndex();
		// -1 means no column is selected; at the last column there is nothing to extend to.
		if (col < 0 || col >= this.table.getColumnCount() - 1) {
			return;
		}
		// The step advances from the lead, while the bounds check above uses the highest selected
		// index.
		col = colSelect.getLeadSelectionIndex();

		++col;
		colSelect.setLeadSelectionIndex(col);
		// A hidden column repeats the step; the last-column check above ends the recursion.
		if (!this.table.isColumnVisible(col)) {
			this.actionPerformed(e);
		}
	}

}
