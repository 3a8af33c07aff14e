/*
 * A "Move Left All" action that calls the table's leftward search with false, where the Select
 * Left All action passes true.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveLeftAllAction extends AbstractAction {
	final ExcelLikeTable table;

	public MoveLeftAllAction(final ExcelLikeTable table) {
		super("Move Left All");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.doSearchNext(ExcelLikeTable.SearchDirection.LEFT, false);
	}
}
