/*
 * Stores CANCEL_OPTION in the region chooser's returnValue when the user asks to close its window,
 * so closing the window counts the same as pressing Cancel.
 */
package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFileChooser;

/**
 * ダイアログを閉じる際の処理をまとめたクラスです。
 */
class RegionChooserCloseListener extends WindowAdapter {
	
	final RegionChooser chooser;
	
	RegionChooserCloseListener(RegionChooser chooser) {
		
		this.chooser = chooser;
	}
	
	@Override
	public void windowClosing(final WindowEvent e) {
		
		this.chooser.returnValue = JFileChooser.CANCEL_OPTION;
		
	}
}
