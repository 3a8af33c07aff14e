package jp.elvera.framework.rnaseq.ui;

import javax.swing.table.DefaultTableModel;

/**
 * Table model customization to make only sample name and processed cells
 * editable
 *
 */
class SampleTableModel extends DefaultTableModel {

	SampleTableModel(final Object data[][], final Object columnNames[]) {
		super(data, columnNames);
	}

	/**
	 * Overrides {@link DefaultTableModel#getColumnClass(int)} returning actual
	 * cell value type (Java classes). Note: the type of the first cell value
	 * is supposed to be the same for all other cells of the column.
	 */
	@Override
	public Class<?> getColumnClass(final int column) {
		// With no rows, or a null first cell, the type is unknown and Object is returned, so the
		// table falls back to its default renderer and editor.
		if (getRowCount() <= 0) {
			return Object.class;
		}
		final Object v = getValueAt(0, column);
		if (v == null) {
			return Object.class;
		}
		return v.getClass();
	}

	/**
	 * Overrides {@link DefaultTableModel#isCellEditable(int, int)} returning
	 * true for sample name (first) and process flag cells.
	 */
	@Override
	public boolean isCellEditable(final int row, final int column) {
		return column == PrepareTable.SAMPLE_COLUMN_INDEX || column == PrepareTable.PROCESS_COLUMN_INDEX;
	}
}
