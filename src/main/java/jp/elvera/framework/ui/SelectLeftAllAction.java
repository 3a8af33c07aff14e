/*
 * A "Select Left All" action that calls the table's leftward search with true, where Move Left All
 * passes false.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectLeftAllAction extends AbstractAction {
	final ExcelLikeTable table;

	public SelectLeftAllAction(final ExcelLikeTable table) {
		super("Select Left All");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.doSearchNext(ExcelLikeTable.SearchDirection.LEFT, true);
	}
}
