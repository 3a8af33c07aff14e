/*
 * Defines a Swing action labelled "Undo" that calls undo on its table; a null table is rejected
 * when the action is constructed.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class UndoAction extends AbstractAction {

	final ExcelLikeTable table;

	public UndoAction(ExcelLikeTable table) {
		super("Undo");

		Objects.requireNonNull(table);

		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		table.undo();
	}
}
