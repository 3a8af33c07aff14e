/*
 * Cancel button action for the region chooser. It stores CANCEL_OPTION in the chooser's shared
 * returnValue and then hides the chooser's dialog, so whoever showed the dialog can read the
 * outcome afterwards.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * OpenDialog/SaveDialogのキャンセル時の処理をまとめたクラスです。
 */
class RegionChooserCancelAction extends AbstractAction {

	final RegionChooser chooser;
	
	RegionChooserCancelAction(RegionChooser chooser) {
		
		super("Cancel");
		this.chooser = chooser;
	}

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		
		this.chooser.returnValue = JFileChooser.CANCEL_OPTION;
		// With no dialog, only the return value changes.
		if (this.chooser.dialog != null)
			this.chooser.dialog.setVisible(false);
	}
}
