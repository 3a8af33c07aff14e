/*
 * A "Select Right All" action that calls the table's rightward search with true, where Move Right
 * All passes false.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectRightAllAction extends AbstractAction {
	final ExcelLikeTable table;

	public SelectRightAllAction(final ExcelLikeTable table) {
		super("Select Right All");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.doSearchNext(ExcelLikeTable.SearchDirection.RIGHT, true);
	}

}
