/*
 * A Swing action labelled "Cut" that forwards each trigger to the table's cut method and keeps no
 * state of its own.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CutAction extends AbstractAction {
	final ExcelLikeTable table;

	public CutAction(final ExcelLikeTable table) {
		super("Cut");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.cut();
	}

}
