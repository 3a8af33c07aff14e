/*
 * Lets table export code read column count, row count, column names and cell text from either a
 * JTable or a bare TableModel through one interface. Each constructor sets exactly one of the two
 * fields, and every accessor checks the table first, then the model. Reading through a JTable
 * follows its view, so reordered columns and sorted rows come out as displayed.
 */
package jp.elvera.framework.io;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * {@link JTable}と{@link TableModel}の違いをラップしている<br/>
 * アダプターです。
 */
final class TableAdapter {

    /** テーブル */
    private final JTable table;

    /** テーブルモデル */
    private final TableModel model;

    /**
     * バインドするテーブルを指定します。
     *
     * @param table テーブル
     */
    public TableAdapter(final JTable table) {
        this.table = table;
        this.model = null;
    }

    /**
     * バインドするテーブルモデルを指定します。
     *
     * @param model テーブルモデル
     */
    public TableAdapter(final TableModel model) {
        this.table = null;
        this.model = model;
    }

    /**
     * @see JTable#getColumnCount()
     */
    public int getColumnCount() {
        // This exception is reached only when the constructor received null.
        if (table != null)
            return table.getColumnCount();
        else if (model != null)
            return model.getColumnCount();
        else
            throw new IllegalStateException("Both table and model are null.");
    }

    /**
     * @see JTable#getRowCount()
     */
    public int getRowCount() {
        if (table != null)
            return table.getRowCount();
        else if (model != null)
            return model.getRowCount();
        else
            throw new IllegalStateException("Both table and model are null.");
    }

    /**
     * @see JTable#getColumnName(int)
     */
    public String getColumnName(final int column) {
        if (table != null)
            return table.getColumnName(column);
        else if (model != null)
            return model.getColumnName(column);
        else
            throw new IllegalStateException("Both table and model are null.");
    }

    /**
     * セルの文字列を取得します。
     */
    public String getCellText(final int row, final int column) {
        final Object value;
        if (table != null)
            value = table.getValueAt(row, column);
        else if (model != null)
            value = model.getValueAt(row, column);
        else
            throw new IllegalStateException("Both table and model are null.");
        // Null cells become an empty string instead of the text "null"; any other value uses its
        // toString, so Integer 5 becomes "5".
        return value == null ? "" : String.valueOf(value);
    }
}
