/*
 * Keeps a text area to one line and makes Tab move focus instead of inserting text.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JTextArea;

/** Enter を無視し、Tab / Shift+Tab でフォーカスを移動する。 */
class TextAreaKeyHandler extends KeyAdapter {

	final JTextArea textArea;

	TextAreaKeyHandler(FastpOptionsPanel fastpOptionsPanel, JTextArea textArea) {
		this.textArea = textArea;
		Objects.requireNonNull(fastpOptionsPanel);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Consuming Enter stops a line break; consuming Tab stops a tab character before focus
		// moves forward, or back with Shift.
		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			e.consume();
		} else if(e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			if(e.isShiftDown())textArea.transferFocusBackward();
			else textArea.transferFocus();
		}
	}
}
