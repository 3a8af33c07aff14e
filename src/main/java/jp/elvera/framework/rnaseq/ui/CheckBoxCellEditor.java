/*
 * Cell editor around a check box that always paints the editing box in the table's selection
 * colors, whatever selection state the table passes in.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

class CheckBoxCellEditor extends DefaultCellEditor {
	public CheckBoxCellEditor(final JCheckBox checkBox) {
		super(checkBox);
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
		final Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		c.setBackground(table.getSelectionBackground());
		c.setForeground(table.getSelectionForeground());
		return c;
	}
}
