/*
 * Renders an array of byte counts as readable sizes, one per line, right-aligned both inside the
 * HTML body and on the label.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.io.FileUtils;

class FileSizeRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(final JTable table,
																								 final Object value,
																								 final boolean isSelected,
																								 final boolean hasFocus,
																								 final int row,
																								 final int column) {
		// Each size goes through Commons IO byteCountToDisplaySize, which truncates to whole
		// units: 1536 shows as 1 KB and 1048575 as 1023 KB.
		final JLabel c = (JLabel) super.getTableCellRendererComponent(table,
				String.format("<html><body style=\"text-align: right;\">%s</body></html>",
						Arrays.stream((Long[]) value)
								.map(FileUtils::byteCountToDisplaySize)
								.collect(Collectors.joining("<br/>"))),
				isSelected, hasFocus, row, column);
		c.setHorizontalAlignment(SwingConstants.RIGHT);
		return c;
	}
}
