/*
 * A Swing action labelled "Clear" that forwards each trigger to the table's clear method and keeps
 * no state of its own.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearAction extends AbstractAction {
	final ExcelLikeTable table;

	public ClearAction(final ExcelLikeTable table) {
		super("Clear");
		this.table = table;
	}

	public void actionPerformed(final ActionEvent e) {
		this.table.clear();
	}

}
