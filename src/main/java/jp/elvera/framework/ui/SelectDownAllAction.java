/*
 * A "Select Down All" action that calls the table's downward search with true, where Move Down All
 * passes false.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectDownAllAction extends AbstractAction {
	final ExcelLikeTable table;

	public SelectDownAllAction(final ExcelLikeTable table) {
		super("Select Down All");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.doSearchNext(ExcelLikeTable.SearchDirection.DOWN, true);
	}

}
