/*
 * A Swing action labelled "Paste" that forwards each trigger to the table's paste method and keeps
 * no state of its own.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PasteAction extends AbstractAction {
	final ExcelLikeTable table;

	public PasteAction(final ExcelLikeTable table) {
		super("Paste");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent arg0) {
		this.table.paste();
	}
}
