/*
 * A "Move Up All" action that calls the table's upward search with false, unlike a select variant
 * passing true.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveUpAllAction extends AbstractAction {
	final ExcelLikeTable table;

	public MoveUpAllAction(final ExcelLikeTable table) {
		super("Move Up All");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.doSearchNext(ExcelLikeTable.SearchDirection.UP, false);
	}

}
