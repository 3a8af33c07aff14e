/*
 * Commits and closes the header title editor whenever the text field loses focus; gaining focus
 * does nothing.
 */
package jp.elvera.framework.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class EditorFocusListener implements FocusListener {
	final HeaderClickListener	clickHandler;

	EditorFocusListener(final HeaderClickListener clickHandler) {
		this.clickHandler = clickHandler;
	}

	@Override
	public void focusGained(final FocusEvent e) {
		// void
	}

	@Override
	public void focusLost(final FocusEvent e) {
		LookupPage2.logger.fine("focusLost in");
		clickHandler.saveAndClose();
	}
}
