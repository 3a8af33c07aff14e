/*
 * Renders Boolean cells as one reused check box labelled "Process", which takes the colors the
 * default label renderer picks for selection and focus.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class CheckBoxRenderer extends DefaultTableCellRenderer {
	private final JCheckBox checkBox = new JCheckBox("Process");

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Unboxing needs a non-null Boolean; a null value throws NullPointerException.
		checkBox.setSelected((Boolean) value);
		checkBox.setForeground(label.getForeground());
		checkBox.setBackground(label.getBackground());
		return checkBox;
	}
}
