package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Puts the select-all box as the icon of model column 3's header and clears the icon elsewhere, since
 * the delegate label is reused across columns.
 */
class IconRendererWrapper implements TableCellRenderer {
	private final TableCellRenderer delegate;

	public IconRendererWrapper(final TableCellRenderer renderer) {
		this.delegate = renderer;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
																								 final Object value,
																								 final boolean isSelected,
																								 final boolean hasFocus,
																								 final int row,
																								 final int column) {
		final JLabel label = (JLabel) delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		label.setEnabled(true);
		label.setIconTextGap(5);
		if (table.convertColumnIndexToModel(column) == PrepareTable.PROCESS_COLUMN_INDEX) {
			// With no rows, the select-all box is shown disabled.
			if (table.getRowCount() <= 0) {
				PrepareTable.selectAllBox.setEnabled(false);
			}
			label.setIcon(PrepareTable.selectAllBox);
		} else {
			label.setIcon(null);
		}
		return label;
	}
}
