/*
 * Wraps a check box as a table cell editor and paints the editor in the table's selection colours,
 * so the cell being edited looks selected whatever the row's state.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/** 編集中のセルを選択色で表示する。 */
class CheckBoxCellEditor extends DefaultCellEditor {

	public CheckBoxCellEditor(JCheckBox checkBox) {
		super(checkBox);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// The colours are set after the superclass call so they replace whatever colours that call
		// left on the check box.
		c.setBackground(table.getSelectionBackground());
		c.setForeground(table.getSelectionForeground());
		return c;
	}
}
