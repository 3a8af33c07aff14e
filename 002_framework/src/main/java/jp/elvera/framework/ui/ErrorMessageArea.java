/*
 * A read-only, line-wrapping text area whose background colour is copied from a plain JLabel, so
 * it takes the label's default look.
 */
package jp.elvera.framework.ui;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * エラーメッセージ表示エリアクラス
 */
class ErrorMessageArea extends JTextArea{
	JLabel backgroundLabel;


	/**
	 * コンストラクタ
	 */
	ErrorMessageArea(){
		backgroundLabel = new JLabel();

		super.setEditable(false);
		super.setLineWrap(true);
		super.setBackground(backgroundLabel.getBackground());
	}
}
