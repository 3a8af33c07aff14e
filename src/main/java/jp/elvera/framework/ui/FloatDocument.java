/*
 * Restricts a plain text document to float text. Each insert or removal first builds the text that
 * would result and checks it against the pattern. A mismatch throws BadLocationException before
 * the superclass call, so the document stays unchanged.
 */
package jp.elvera.framework.ui;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>Document for float.
 *
 */
public class FloatDocument extends PlainDocument {

	/**
	 * A float, or a text on the way to one while typing, such as "", "-", "0." or "1.0E-".
	 */
	private static final Pattern FLOAT = Pattern.compile("-?\\d*\\.?\\d*([eE]-?\\d*)?");

	@Override
	public void insertString(int offset, String s, AttributeSet a)
			throws BadLocationException {

		// A null insert is ignored and leaves the text as it was.
		if (s == null) {
			return;
		}

		// 挿入後の文字列を組み立てて、数値かどうかをチェック
		StringBuilder sb = new StringBuilder(getText(0, getLength()));
		sb.insert(offset, s);
		checkInput(sb.toString(), offset);

		super.insertString(offset, s, a);
	}

	@Override
	public void remove(int offset, int len) throws BadLocationException {

		// 削除後の文字列を組み立てて、内容をチェック
		StringBuilder sb = new StringBuilder(getText(0, getLength()));
		// Removing the "e" from "1e-5" would leave "1-5", which does not match, so the removal is
		// refused.
		sb.delete(offset, offset + len);
		checkInput(sb.toString(), offset);

		super.remove(offset, len);
	}

	// 数値チェック
	private static void checkInput(String value, int offset) throws BadLocationException {
		if (!FLOAT.matcher(value).matches()) {
			throw new BadLocationException(value, offset);
		}
	}
}
