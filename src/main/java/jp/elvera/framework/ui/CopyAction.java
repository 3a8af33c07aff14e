/*
 * A Swing action labelled "Copy" that forwards each trigger to the table's copy method and keeps
 * no state of its own.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyAction extends AbstractAction {
	final ExcelLikeTable table;

	public CopyAction(final ExcelLikeTable  table) {
		super("Copy");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.copy();
	}

}
