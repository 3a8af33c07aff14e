/*
 * Every insert, removal or attribute change in a watched document sets the panel's optionsEdited
 * flag and then calls refreshOptionsState, so the refresh already sees the flag set; nothing here
 * clears it.
 */
package jp.elvera.framework.rnaseq.ui;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** 編集されたことを記録し、パネルの状態を更新する。 */
class OptionsEditListener implements DocumentListener {

	final FastpOptionsPanel panel;

	OptionsEditListener(FastpOptionsPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		markEdited();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		markEdited();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		markEdited();
	}

	private void markEdited() {
		panel.optionsEdited = true;
		panel.refreshOptionsState();
	}
}
