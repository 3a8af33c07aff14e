/*
 * A "Move Down All" action that calls the table's downward search with false, where the Select
 * Down All action passes true.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveDownAllAction extends AbstractAction {
	final ExcelLikeTable table;

	public MoveDownAllAction(final ExcelLikeTable table) {
		super("Move Down All");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.doSearchNext(ExcelLikeTable.SearchDirection.DOWN, false);
	}

}
