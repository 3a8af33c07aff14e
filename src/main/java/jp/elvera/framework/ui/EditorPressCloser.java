/*
 * Any mouse press on the component it is attached to commits and closes the open header title
 * editor.
 */
package jp.elvera.framework.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorPressCloser extends MouseAdapter {
	final HeaderClickListener	headerListener;

	EditorPressCloser(final LookupPage2 lookupPage2, final HeaderClickListener headerClickListener) {
		headerListener = headerClickListener;
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		headerListener.saveAndClose();
	}
}
