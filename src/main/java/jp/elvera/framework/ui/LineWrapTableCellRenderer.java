package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * セル内の文字列を折り返して表示するCellRenderer。
 */
public class LineWrapTableCellRenderer extends JTextArea implements TableCellRenderer {

	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	public LineWrapTableCellRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
	}

	/**
	 * Text, colours and border are set anew on every call, so subclasses may wrap the border.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setFont(table.getFont());
		final Border focusBorder = hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null;
		setBorder(focusBorder != null ? focusBorder : NO_FOCUS_BORDER);
		// The column width is set first, so the preferred height counts the wrapped lines.
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		setText(value == null ? "" : value.toString());
		return this;
	}
}
