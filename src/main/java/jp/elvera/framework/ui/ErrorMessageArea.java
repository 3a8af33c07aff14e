/*
 * A read-only, line-wrapping text area that is painted with a JLabel's default background so that
 * it reads like a label.
 */
package jp.elvera.framework.ui;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * エラーメッセージを表示するエリア
 */
class ErrorMessageArea extends JTextArea {

    JLabel backgroundLabel = new JLabel();

    ErrorMessageArea() {
        super();
        super.setEditable(false);
        super.setLineWrap(true);
        super.setBackground(backgroundLabel.getBackground());
    }

}
