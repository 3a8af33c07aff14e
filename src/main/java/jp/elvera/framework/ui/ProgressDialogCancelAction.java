/*
 * Cancel button of the progress dialog. Pressing it only disposes the dialog window.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ProgressDialogCancelAction extends AbstractAction {
	
	final ProgressDialog dialog;
	
	ProgressDialogCancelAction(ProgressDialog dialog) {
		
		super("Cancel");
		
		this.dialog = dialog;
	}
	
	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		this.dialog.dispose();
	}
}
