/*
 * Switches a button between Find and Undo as a field's text changes. Element 0 of the shared array
 * holds the recorded text and is read on every edit, so changes made to it elsewhere take effect;
 * while it is null no update happens. The status label is cleared only while the button is
 * enabled, so a message shown during a search is kept.
 */
package jp.elvera.framework.rnaseq.ui;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.elvera.framework.ui.YappyTextField;

public class FindButtonUpdater implements DocumentListener {

	final String[] searchTerms;
	final JButton actionButton;
	final YappyTextField searchField;
	final JLabel statusLabel;

	public FindButtonUpdater(String[] terms, JButton button, YappyTextField field, JLabel label) {
		this.searchTerms = terms;
		this.actionButton = button;
		this.searchField = field;
		this.statusLabel = label;
	}

	private void updateButtonState() {
		if(searchTerms[0] == null)return;

		// 記録したテキストと一致していれば Find、
		// 一致していない（フィールドが変更されている）ときは Undo と表示する。

		final boolean matchesRecordedText = searchTerms[0].equals(searchField.getText());
		actionButton.setText(matchesRecordedText ? "Find" : "Undo");

                if(actionButton.isEnabled())statusLabel.setText("");

	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		updateButtonState();
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		updateButtonState();
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		updateButtonState();
	}
}
