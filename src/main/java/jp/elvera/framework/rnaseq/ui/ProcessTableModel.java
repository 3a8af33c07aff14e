/*
 * Table model whose column classes come from the first row's values, with only columns 0 and 3
 * editable.
 */
package jp.elvera.framework.rnaseq.ui;

import javax.swing.table.DefaultTableModel;

class ProcessTableModel extends DefaultTableModel {

	ProcessTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public Class getColumnClass(int columnIndex) {
		// An empty table, or a null in row 0, reports Object for the column.
		if(getRowCount() <= 0) return Object.class;
		final Object value = getValueAt(0, columnIndex);
		return value == null ? Object.class : value.getClass();
	}

	@Override
	public boolean isCellEditable(int i, int j) {return j == 0 || j == 3;}
}
