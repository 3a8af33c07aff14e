package jp.elvera.framework.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>Document for long.
 *
 */
public class LongDocument extends PlainDocument {

	@Override
	public void insertString(int offset, String s, AttributeSet a)
			throws BadLocationException {
		
		if (s == null) {
			return;
		}
		
		// 挿入後の文字列を組み立てて、数値かどうかをチェック
		String newstr;
		int len = this.getLength();
		if(len == 0) {
			newstr = s;
		} else {
			String oldstr = getText(0, len);
			StringBuilder sb = new StringBuilder(oldstr);
			sb.insert(offset, s);
			newstr = sb.toString();
		}
			
		// The whole resulting text must parse as a long, or be a lone "-" that starts a negative
		// number, as in IntegerDocument.
		try {
			Long.parseLong("-".equals(newstr) ? "0" : newstr);			
		} catch(NumberFormatException e) {
			// Throwing before super.insertString leaves the document unchanged.
			throw new BadLocationException(newstr, offset);
		}
		
		super.insertString(offset, s, a);
		
	}

	@Override
	public void remove(int offset, int len) throws BadLocationException {
		
		int oldlen = this.getLength();
		String oldstr = getText(0, oldlen);
			
		// 削除後の文字列を組み立てて、内容をチェック
		String newstr = oldstr.substring(0, offset) + oldstr.substring(offset + len, oldlen);
		// Empty text or a lone "-" is allowed after removal, but any other non-numeric remainder is
		// rejected.
		if(newstr.length() > 0 && !"-".equals(newstr)) { 
			try {
				Long.parseLong(newstr);
			} catch(NumberFormatException e) {
				throw new BadLocationException(newstr, offset);
			}
		}
			
		super.remove(offset, len);

	}

}
