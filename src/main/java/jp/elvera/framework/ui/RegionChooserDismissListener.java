/*
 * Stores CANCEL_OPTION in the region chooser's returnValue when the user asks to close its window.
 * This matches what the Cancel button stores, but the window is not hidden here.
 */
package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFileChooser;

/**
 * OpenDialog/SaveDialogのキャンセル時の処理をまとめたクラスです。
 */
class RegionChooserDismissListener extends WindowAdapter {

	final RegionChooser chooser;
	
	RegionChooserDismissListener(RegionChooser chooser) {
		
		this.chooser = chooser;
	}
	@Override
	public void windowClosing(final WindowEvent e) {
		
		this.chooser.returnValue = JFileChooser.CANCEL_OPTION;
	}
}
