/*
 * Edits sample names in a line-wrapping text area that starts on a single click and commits only
 * names that SampleNameVerifier accepts, whether the commit comes from the table or from focus
 * loss.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.File;
import java.io.IOException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

import jp.elvera.framework.ui.LineWrapTableCellEditor;

class SampleNameCellEditor extends LineWrapTableCellEditor {
	private final InputVerifier inputVerifier;
	final PrepareTable table;

	public SampleNameCellEditor(final PrepareTable table) {
		super();
		this.table = table;
		setClickCountToStart(1);
		inputVerifier = new SampleNameVerifier(this, table);
		textArea.setInputVerifier(inputVerifier);
		textArea.addFocusListener(new EditingStopFocusListener(this, table));
	}

	@Override
	public boolean stopCellEditing() {
		return inputVerifier.verify((JComponent) getComponent()) && super.stopCellEditing();
	}

	final boolean isValidFileName(final String name) {
		try {
			final File f = new File(name);
			// The name is valid only when canonicalizing it as a path keeps the same last
			// component, so "a/b" fails because it yields "b"; an IOException also counts as
			// invalid.
			return f.getCanonicalFile().getName().equals(name);
		} catch (final IOException e) {
			return false;
		}
	}
}
