/*
 * A Swing action labelled "Redo" that forwards each trigger to the table's redo method and keeps
 * no state of its own.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RedoAction extends AbstractAction {
	final ExcelLikeTable table;

	public RedoAction(final ExcelLikeTable table) {
		super("Redo");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent arg0) {
		this.table.redo();
	}

}
