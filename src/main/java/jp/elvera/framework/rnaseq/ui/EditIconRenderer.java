/*
 * Renders a cell's text on the left and a shared edit icon on the right, inside one reused panel
 * that takes the foreground and background the default renderer chose.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class EditIconRenderer extends DefaultTableCellRenderer {
	private static final JLabel editIconLabel = new JLabel(new EditIcon(new Color(0x606060)));
	private final JPanel panel = new JPanel(new BorderLayout());

	public EditIconRenderer() {
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
																								 final Object value,
																								 final boolean isSelected,
																								 final boolean hasFocus,
																								 final int row,
																								 final int column) {
		final JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		panel.setForeground(c.getForeground());
		panel.setBackground(c.getBackground());
		// The default renderer returns itself, so the same label and icon are added on every call;
		// adding a component that is already in the panel moves it rather than duplicating it.
		panel.add(c, BorderLayout.WEST);
		panel.add(editIconLabel, BorderLayout.EAST);
		return panel;
	}
}
