/*
 * Plain text document that accepts only edits that leave an integer. Each insert or removal builds
 * the resulting text and parses it with checkInput. Only then is the edit applied and the value
 * stored for getValue. A positive maxDigit limits the text length, and a leading minus sign counts
 * toward it.
 */
package jp.elvera.framework.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>Document class for integer.
 *
 */
public class IntegerDocument extends PlainDocument {

	/**
	 * Updated only after checkInput succeeds; empty text or a lone "-" gives 0.
	 */
	int currentValue = 0;
	private final int maxDigit;
	
	public IntegerDocument(final int maxDigit) {
		super();
		this.maxDigit = maxDigit;
	}

	public IntegerDocument() {
		this(0);
	}

	public int getValue()
	{
		return this.currentValue;
	}

	@Override
	public void insertString(int offset, String s, AttributeSet a)
			throws BadLocationException {
		
		if (s == null) {
			return;
		}
		
		int len = this.getLength();
		// The limit is checked against the length after insertion, so a paste that would exceed
		// maxDigit is rejected whole.
		if(0 < this.maxDigit && this.maxDigit < len + s.length()) {
			return;
		}
			
		// 挿入済の文字列に入力文字列を足す。
		String newstr;
		if(len == 0) {
			newstr = s;
		} else {
			String oldstr = getText(0, len);
			StringBuilder sb = new StringBuilder(oldstr);
			sb.insert(offset, s);
			newstr = sb.toString();
		}
		
		// 数値をチェックする
		this.currentValue = this.checkInput(newstr, offset);
		
		// 数値として通った入力を挿入する
		super.insertString(offset, s, a);
		
	}

	@Override
	public void remove(int offset, int len) throws BadLocationException {
		
		// 挿入済の文字列を取得する。
		int oldlen = this.getLength();
		String oldstr = getText(0, oldlen);
			
		String newstr = oldstr.substring(0, offset) + oldstr.substring(offset + len, oldlen);
		this.currentValue = this.checkInput(newstr, offset);
			
		super.remove(offset, len);

	}
	
	// 数値チェック
	public int checkInput(String value, int offset) throws BadLocationException {
		if(value.length() == 0 || "-".equals(value)) {
			return 0;
		}
		
		try {
			return Integer.parseInt(value);
		} catch(NumberFormatException e) {
			// The exception reaches insertString or remove before the superclass call, so a
			// rejected edit leaves both the text and currentValue unchanged.
			throw new BadLocationException(value, offset);
		}
	}

	public int getMaxDigit() {
		return maxDigit;
	}

}
