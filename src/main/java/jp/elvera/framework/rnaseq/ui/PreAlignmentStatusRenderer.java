/*
 * Renders a PreAlignmentStatus as a reused panel with the status text in the center and, for DONE,
 * a file icon at the east edge, where ReportLinkListener listens for clicks. ERROR text takes the
 * look-and-feel's table selection background color.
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

import jp.elvera.framework.rnaseq.status.PreAlignmentStatus;
import jp.elvera.framework.rnaseq.status.State;

class PreAlignmentStatusRenderer extends DefaultTableCellRenderer {
	private static final JLabel fileIconLabel = new JLabel(new FileIcon(new Color(0x606060)));

	private final Color errorColor;
	private final JPanel panel = new JPanel(new BorderLayout(5, 0));

	static {
		fileIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		fileIconLabel.setOpaque(false);
	}

	public PreAlignmentStatusRenderer() {
		errorColor = UIManager.getColor("Table.selectionBackground");
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
																								 final Object value,
																								 final boolean isSelected,
																								 final boolean hasFocus,
																								 final int row,
																								 final int column) {
		// Passing false for selection and focus keeps status cells unhighlighted; the panel then
		// copies the label's background so the icon side matches.
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);

		// Clearing matters because the icon is added only for DONE; otherwise it would stay on
		// from an earlier DONE cell.
		panel.removeAll();
		label.setForeground(table.getForeground());
		final PreAlignmentStatus s = (PreAlignmentStatus) value;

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
		if (s.getState() == State.DONE) {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
			label.setHorizontalAlignment(SwingConstants.LEFT);
		}

		panel.add(label, BorderLayout.CENTER);
		panel.setBackground(label.getBackground());
		return panel;
	}
}
