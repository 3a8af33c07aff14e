/*
 * Read-only table model that also exposes each column's identifier, such as the header JCheckBox
 * the renderers and listeners use.
 */
package jp.elvera.framework.ui;

import javax.swing.table.DefaultTableModel;

class CheckBoxTableModel extends DefaultTableModel {

	CheckBoxTableModel(final Object[][] data, final Object[] columnNames) {
		super(data, columnNames);
	}

	Object getColumn(final int index) {
		// convertColumnIndexToModel passes -1 through unchanged, so a miss maps to null.
		if (index < 0) {
			return null;
		}
		return columnIdentifiers.get(index);
	}

	/**
	 * 編集可否を返します。
	 * @return 常にfalse
	 */
	@Override
	public boolean isCellEditable(final int row, final int column) {
		return false;
	}
}
