/*
 * Renders an array of paths as their file names only, one per line, separated by HTML line breaks.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class FilePathsRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(final JTable table,
																								 final Object value,
																								 final boolean isSelected,
																								 final boolean hasFocus,
																								 final int row,
																								 final int column) {
		// The ampersand is replaced first so that the entities added for the angle brackets are
		// not escaped a second time; for example, a<b&c.fq becomes a&lt;b&amp;c.fq.
		return super.getTableCellRendererComponent(table,
				String.format("<html><body>%s</body></html>",
						Arrays.stream((Path[]) value)
								.map(Path::getFileName)
								.map(Path::toString)
								.map(name -> name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
								.collect(Collectors.joining("<br/>"))),
				isSelected, hasFocus, row, column);
	}
}
