package jp.elvera.framework.ui;

import javax.swing.table.TableCellRenderer;

/**
 * 検索で一致したセルの文字列をハイライト表示できるCellRenderer。
 */
public interface IHighlightTableCellRenderer extends TableCellRenderer {

	/**
	 * ハイライトするセルと検索パターン（正規表現）を設定する。
	 */
	void setHighlightCell(int row, int column, String pattern, boolean caseSensitive);

	/**
	 * ハイライトを解除する。
	 */
	void clearHighlightCell();
}
