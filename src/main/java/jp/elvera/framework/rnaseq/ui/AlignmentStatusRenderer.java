/*
 * Renders an AlignmentStatus cell as a panel that holds the status text and, for DONE, a file icon
 * at its right edge; ERROR text takes the look-and-feel's table selection background color. The
 * panel and the icon label are reused for every cell, so each call rebuilds the panel's contents.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import jp.elvera.framework.rnaseq.status.AlignmentStatus;
import jp.elvera.framework.rnaseq.status.State;

class AlignmentStatusRenderer extends DefaultTableCellRenderer {
	private static final JLabel fileIconLabel = new JLabel(new FileIcon(new Color(0x606060)));
	private final Color errorColor;
	private final JPanel panel = new JPanel(new BorderLayout(5, 0));

	static {
		fileIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		fileIconLabel.setOpaque(false);
	}

	public AlignmentStatusRenderer() {
		errorColor = UIManager.getColor("Table.selectionBackground");
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
																								 final Object value,
																								 final boolean isSelected,
																								 final boolean hasFocus,
																								 final int row,
																								 final int column) {
		// Selection and focus are passed as false, so status cells never show selection
		// highlighting or a focus border.
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);

		// Removes the previous cell's icon and label before they are re-added below.
		panel.removeAll();
		label.setForeground(table.getForeground());
		final AlignmentStatus s = (AlignmentStatus) value;

		switch (s.getState()) {
			case DONE:
				panel.add(fileIconLabel, BorderLayout.EAST);
				break;
			case ERROR:
				label.setForeground(errorColor);
				break;
			default:
				break;
		}
		label.setText(s.toString());
		// DONE text is right-aligned so it sits beside the icon.
		if (s.getState() == State.DONE) {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
			label.setHorizontalAlignment(SwingConstants.LEFT);
		}

		panel.setBackground(label.getBackground());
		panel.add(label, BorderLayout.CENTER);
		return panel;
	}
}
