/*
 * Starts the progress dialog's background worker when the dialog window first opens, so the work
 * begins only once the dialog is showing.
 */
package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProgressDialogOpenListener extends WindowAdapter {
	
	final ProgressDialog dialog;
	
	ProgressDialogOpenListener(ProgressDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void windowOpened(final WindowEvent windowEvent) {
		
		super.windowOpened(windowEvent);
		
		this.dialog.worker.execute();
	}
}
