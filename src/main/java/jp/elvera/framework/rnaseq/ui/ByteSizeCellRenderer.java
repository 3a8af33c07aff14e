/*
 * Renders a cell holding a Long array of byte counts as right-aligned lines, one human-readable
 * size per line.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.io.FileUtils;

/** サイズを右揃えで複数行表示する。 */
class ByteSizeCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocused, int row, int column) {
		// The value must be a Long array; each element goes through byteCountToDisplaySize and the
		// results are joined with line breaks, e.g. {1024, 3145728} becomes "1 KB<br/>3 MB".
		final JLabel label = (JLabel)super.getTableCellRendererComponent(table, String.format(
				"<html><body style=\"text-align: right;\">%s</body></html>",
				Arrays.stream((Long[]) value).map(FileUtils::byteCountToDisplaySize).collect(Collectors.joining("<br/>"))
		), isSelected, isFocused, row, column);
		// Right alignment on the label puts the HTML block at the cell's right edge as well.
		label.setHorizontalAlignment(JLabel.RIGHT);
		return label;
	}
}
