/*
 * Wraps the table's repeat operation as a Swing action labelled "Repeat".
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RepeatAction extends AbstractAction {
	final ExcelLikeTable table;

	RepeatAction(final ExcelLikeTable table) {
		super("Repeat");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		// What is repeated is decided by the table.
		this.table.repeat();
	}

}
