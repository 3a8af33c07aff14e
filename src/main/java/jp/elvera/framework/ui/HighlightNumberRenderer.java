/*
 * Right-aligned table cell renderer that marks the first match of a regular expression in one
 * chosen cell. It does this by rewriting the cell text as HTML with a yellow background span. The
 * target cell and pattern are set with setHighlightCell and cleared with clearHighlightCell. Every
 * render then adjusts the border for selection in the same way as HighlightCellRenderer.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Insets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * ハイライトに対応したデザイン済みテーブルセルの編集形式。
 * 数字用。
 * ちょっと特殊な表示を実現させるためにはTableCellRendererを自作する必要があるのです。
 */
public class HighlightNumberRenderer extends DefaultTableCellRenderer implements IHighlightTableCellRenderer {

	// ハイライトのパターン
	private int     highlightRow;
	private int     highlightColumn;
	private String  highlightString;
	private Pattern pattern;

	public HighlightNumberRenderer() {
		this.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		this.resetHighlight();
	}
	
	private void resetHighlight() {
		// -1 never equals a row or column that JTable passes, so the null pattern is never used
		// before setHighlightCell.
		this.highlightRow = -1;
		this.highlightColumn = -1;
		this.highlightString = null;
		this.pattern = null;
	}

	@Override
	public void clearHighlightCell() {
		this.resetHighlight();
	}

	@Override
	public void setHighlightCell(int row, int column, String string, boolean caseSensitive) {
		this.highlightRow = row;
		this.highlightColumn = column;
		this.highlightString = string;
		if(caseSensitive) {
			this.pattern = Pattern.compile(this.highlightString);
		} else {
			this.pattern = Pattern.compile(this.highlightString, Pattern.CASE_INSENSITIVE);
		}
		// ハイライトの再描画
		this.repaint();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The superclass resets the text, colors and border for this cell, so the HTML text and
		// the border below start fresh on each call.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// ハイライトを行うセル以外であれば、ハイライトは行わない
		if(!(row == this.highlightRow && column == this.highlightColumn)) {
			;
		}
		// ハイライトを行うセルであれば、ハイライトの実行
		else {
			String str;
			str = String.valueOf(value);

			// マッチするところを探す。
			// シンプルなやり方を使う。
			Matcher m = this.pattern.matcher(str);
			// Only the first match is wrapped; for the value 12345 and the pattern "3", the text
			// becomes <html><body>12<span ...>3</span>45</body></html>, which the label renders as
			// HTML because it begins with <html>.
			if(m.find()) {
				this.setValue("<html><body>"
								+ str.substring(0, m.start())
								+ "<span style=\"background-color:yellow;\">"
								+ str.substring(m.start(), m.end())
								+ "</span>"
								+ str.substring(m.end(), str.length())
								+ "</body></html>");
			}
		}
		
		// onselectedの場合にセルを選択枠が殆ど無いように一部書き換え
		int borderWidth = FrameworkComponentUtilities.SELECTED_EDITABLE_CELL_BORDER_WIDTH;
		if(isSelected) {
			Border b = this.getBorder();
			if(b instanceof EmptyBorder) {
				Insets in = ((EmptyBorder) b).getBorderInsets();
				b = BorderFactory.createEmptyBorder(in.top - borderWidth, in.left, in.bottom - borderWidth, in.right);
			}
			this.setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder(FrameworkComponentUtilities.KEY_SELECTED_EDITABLE_CELL_BORDER), b));
		} else {
			// The superclass sets a new border on every call, so wrapping getBorder here does not
			// stack extra layers from earlier renders.
			this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, borderWidth, 0, borderWidth), this.getBorder()));
		}
		
		return this;
	}

}
