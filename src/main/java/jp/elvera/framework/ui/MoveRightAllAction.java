/*
 * A "Move Right All" action that calls the table's rightward search with false, where the Select
 * Right All action passes true.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveRightAllAction extends AbstractAction {
	final ExcelLikeTable table;

	public MoveRightAllAction(final ExcelLikeTable table) {
		super("Move Right All");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.doSearchNext(ExcelLikeTable.SearchDirection.RIGHT, false);
	}

}
