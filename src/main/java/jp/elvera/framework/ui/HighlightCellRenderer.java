/*
 * Renders table cells as wrapping text and marks every match of a regular expression in one chosen
 * cell with a yellow highlight. setHighlightCell stores the row, column and compiled pattern, and
 * clearHighlightCell resets them. Each render clears the old highlights and adds new ones only for
 * that cell, then frames the cell with a border that depends on selection.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

/**
 * セル内文字列の色変更に対応したCellRenderer。
 * セル内の文字列にハイライトを加えたい場合はこのクラスを使う。
 */
public class HighlightCellRenderer extends LineWrapTableCellRenderer implements IHighlightTableCellRenderer {
	
	final private static DefaultHighlighter.DefaultHighlightPainter highlightPainter
			= new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
	/**
	 * Each renderer owns its own highlighter. It is installed in the constructor, and it is
	 * cleared by resetHighlight and before each cell is rendered.
	 */
	final private DefaultHighlighter highlighter = new DefaultHighlighter();

	// ハイライトを付けるセルの情報
	private int             highlightRow;
	private int             highlightColumn;
	private String          highlightString;
	private Pattern         pattern;
	
	public HighlightCellRenderer() {
		this.setHighlighter(this.highlighter);
		this.resetHighlight();
	}
	
	@Override
	public void setHighlightCell(int row, int column, String str, boolean caseSensitive) {
		this.highlightRow = row;
		this.highlightColumn = column;
		this.highlightString = str;
		if(caseSensitive) {
			// The string is compiled as a regular expression, so characters such as '.' or '(' act
			// as syntax. An invalid string throws PatternSyntaxException after the row, column and
			// string are stored but before the pattern changes.
			this.pattern = Pattern.compile(this.highlightString);
		} else {
			this.pattern = Pattern.compile(this.highlightString, Pattern.CASE_INSENSITIVE);
		}
		// ハイライトの再描画
		this.repaint();
	}

	@Override
	public void clearHighlightCell() {
		this.resetHighlight();
		
		// ハイライトの再描画
		this.repaint();
	}

	private void resetHighlight() {
		// -1 never equals a row or column that JTable passes, so the highlight branch, which uses
		// pattern, runs only after setHighlightCell has set one.
		this.highlightRow = -1;
		this.highlightColumn = -1;
		this.highlightString = null;
		this.pattern = null;
		
		this.highlighter.removeAllHighlights();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// One renderer draws every cell, so the highlights left from the previously rendered cell
		// must be cleared first.
		this.highlighter.removeAllHighlights();
		
		// ハイライトを行うセル以外であれば、ハイライトは行わない
		if(!(row == this.highlightRow && column == this.highlightColumn)) {
			;
		}
		// ハイライトを行うセルであれば、ハイライトの実行
		else {
			String str;
			str = String.valueOf(value);
			
			Matcher m = this.pattern.matcher(str);
			try {
				while(m.find()) {
					// Each match gets its own highlight; for the pattern "a" on "banana", the
					// ranges 1-2, 3-4 and 5-6 are marked.
					highlighter.addHighlight(m.start(), m.end(), highlightPainter);
				}
			} catch (BadLocationException e) {
				// 何もしない
			}
		}
		
		// onselectedの場合にセルを選択枠が殆ど無いように一部書き換え
		int borderWidth = FrameworkComponentUtilities.SELECTED_EDITABLE_CELL_BORDER_WIDTH;
		// When the cell is selected, an EmptyBorder loses borderWidth at top and bottom, so insets
		// 3,4,3,4 with width 1 become 2,4,2,4, and the theme's selected-cell border goes outside
		// it.
		if(isSelected) {
			Border b = this.getBorder();
			if(b instanceof EmptyBorder) {
				Insets in = ((EmptyBorder) b).getBorderInsets();
				b = BorderFactory.createEmptyBorder(in.top - borderWidth, in.left, in.bottom - borderWidth, in.right);
			}
			this.setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder(FrameworkComponentUtilities.KEY_SELECTED_EDITABLE_CELL_BORDER), b));
		} else {
			this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, borderWidth, 0, borderWidth), this.getBorder()));
		}

		return this;
	}

}
