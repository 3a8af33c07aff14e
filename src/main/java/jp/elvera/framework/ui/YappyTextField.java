/*
 * A JTextField that reports calls to setText as a bound "text" property change.
 */
package jp.elvera.framework.ui;

import javax.swing.JTextField;

/**
 * テキストフィールド
 * textプロパティの変更があったときにリスナーを呼び出す
 */
public class YappyTextField extends JTextField {

    public static final String TEXT_PROPERTY = "text";

    /**
     * textのセッタ。内部でtextプロパティの変更があったときに操作する
     * リスナーを呼び出すようにしている
     * 
     * @param text 新しいテキストの文字列
     */
    @Override
    public void setText(String text) {
        String oldText = getText();
        super.setText(text);
        // The old text is read before super.setText so listeners receive both values. Typing edits
        // the document without calling setText, so it fires nothing here, and equal non-null old
        // and new values are not reported.
        firePropertyChange(TEXT_PROPERTY, oldText, text);
    }
}
