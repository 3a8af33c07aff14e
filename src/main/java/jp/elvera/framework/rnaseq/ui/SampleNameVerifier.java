/*
 * Accepts a sample name only if it is non-empty, passes the editor's file-name check and matches
 * no other row's sample cell, showing a warning dialog for the first rule broken.
 */
package jp.elvera.framework.rnaseq.ui;

import java.util.Objects;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;

class SampleNameVerifier extends InputVerifier {
	final PrepareTable table;
	final SampleNameCellEditor editor;

	SampleNameVerifier(final SampleNameCellEditor editor, final PrepareTable table) {
		super();
		this.editor = editor;
		this.table = table;
	}

	@Override
	public boolean verify(final JComponent c) {
		final String input = ((JTextComponent) c).getText();
		if (StringUtils.isEmpty(input)) {
			JOptionPane.showMessageDialog(c, "Sample name must not be empty.", null, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!editor.isValidFileName(input)) {
			JOptionPane.showMessageDialog(c, "Sample name contains invalid character(s) as a file name.", null, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The edited row is skipped so an unchanged name is not flagged as a duplicate of itself.
		final int selected = editor.table.getEditingRow();
		for (int r = 0; r < editor.table.getRowCount(); r++) {
			// The comparison is exact, so names that differ only in case are both allowed.
			if (selected != r && Objects.equals(input, editor.table.getValueAt(r, PrepareTable.SAMPLE_COLUMN_INDEX))) {
				JOptionPane.showMessageDialog(c, "Sample name must be unique.", null, JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean verifyTarget(final JComponent c) {
		return true;
	}

	/**
	 * Focus may leave the text area only when its text verifies; verifyTarget always agrees.
	 */
	@Override
	public boolean shouldYieldFocus(final JComponent c1, final JComponent c2) {
		return verify(c1) && verifyTarget(c2);
	}
}
