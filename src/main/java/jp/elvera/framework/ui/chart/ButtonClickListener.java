/*
 * Forwards any action event to one fixed button by clicking it in code, which runs that button's
 * own listeners.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * 指定されたボタンをクリックするリスナー
 */
class ButtonClickListener implements ActionListener {

	/**
	 * クリックするボタン
	 */
	private final JButton button;

	/**
	 * コンストラクタ
	 * @param button クリックするボタン
	 */
	public ButtonClickListener(final JButton button) {
		this.button = button;
	}

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		// A press time of 0 fires the click without holding the button visibly pressed.
		button.doClick(0);
	}

}
