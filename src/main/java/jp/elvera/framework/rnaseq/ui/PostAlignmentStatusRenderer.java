/*
 * Renders a PostAlignmentStatus as a plain label showing its text, right-aligned for DONE and
 * left-aligned otherwise, never with selection or focus highlighting.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import jp.elvera.framework.rnaseq.status.PostAlignmentStatus;
import jp.elvera.framework.rnaseq.status.State;

class PostAlignmentStatusRenderer extends DefaultTableCellRenderer {
	private final Color errorColor;

	public PostAlignmentStatusRenderer() {
		// ERROR text uses the look-and-feel's table selection background color, read once here.
		errorColor = UIManager.getColor("Table.selectionBackground");
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
																								 final Object value,
																								 final boolean isSelected,
																								 final boolean hasFocus,
																								 final int row,
																								 final int column) {
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
		final PostAlignmentStatus s = (PostAlignmentStatus) value;
		final State state = s.getState();
		// The foreground is set on every call because the label is reused, so an ERROR color would
		// otherwise carry over to later cells.
		if (state == State.ERROR) {
			label.setForeground(errorColor);
		} else {
			label.setForeground(table.getForeground());
		}
		label.setText(s.toString());
		if (state == State.DONE) {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
			label.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return label;
	}
}
