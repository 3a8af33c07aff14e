/*
 * Open button of the region chooser. It starts disabled until something enables it. When used, it
 * stores APPROVE_OPTION in the chooser's returnValue and hides the chooser's dialog.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * OpenDialogの選択時の処理をまとめたクラスです。
 */
class RegionChooserOpenAction extends AbstractAction {

	final RegionChooser chooser;
	
	RegionChooserOpenAction(RegionChooser chooser) {
	
		super("Open");
		this.chooser = chooser;
		this.setEnabled(false);
	}

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		
		this.chooser.returnValue = JFileChooser.APPROVE_OPTION;
		if (this.chooser.dialog != null)
			this.chooser.dialog.setVisible(false);
	}
}
