package jp.elvera.framework.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * タブ文字を空白に置き換えるDocument。
 */
public class TabReplacedDocument extends PlainDocument {

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// Each tab, typed or pasted, becomes one space.
		super.insertString(offs, (str == null) ? null : str.replace('\t', ' '), a);
	}
}
