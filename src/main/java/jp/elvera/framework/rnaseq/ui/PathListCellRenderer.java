/*
 * Renders a cell holding a Path array as HTML lines, one file name per line.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** パスをファイル名のみで複数行表示する。 */
class PathListCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocused, int row, int column) {
		// The value must be a Path array; only each path's file name is shown, so two files with
		// the same name in different folders look alike.
		return super.getTableCellRendererComponent(table, String.format(
				"<html><body>%s</body></html>",
				Arrays.stream((Path[]) value).map(path -> escapeHtml(path.getFileName().toString())).collect(Collectors.joining("<br/>"))
		), isSelected, isFocused, row, column);
	}

	private static String escapeHtml(String text) {
		// The ampersand is replaced first so the entities added for < and > are not escaped again:
		// "a<b>.fq" becomes "a&lt;b&gt;.fq".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
