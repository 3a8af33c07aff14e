/*
 * Defines a Swing action labelled "Select Up All" that calls doSearchNext on its table with the UP
 * direction and true; a null table is rejected when the action is constructed.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class SelectUpAllAction extends AbstractAction {

	final ExcelLikeTable table;

	public SelectUpAllAction(ExcelLikeTable table) {
		super("Select Up All");

		Objects.requireNonNull(table);

		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		table.doSearchNext(ExcelLikeTable$SearchDirection.UP, true);
	}
}
