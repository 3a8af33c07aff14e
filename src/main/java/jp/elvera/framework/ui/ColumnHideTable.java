/*
 * Hides a column by setting its preferred, minimum and maximum widths to 0 and locking resizing.
 * It shows the column again by raising the maximum to Short.MAX_VALUE and setting a preferred
 * width, 100 unless one is given. The column never leaves the column model, so indices do not
 * shift, and name-based calls resolve the index through getColumnIndex.
 */
package jp.elvera.framework.ui;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * テーブルカラムの表示/非表示ができるテーブルクラス。
 */
public class ColumnHideTable extends DefaultTable {

    public ColumnHideTable() {
    }

    public ColumnHideTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public ColumnHideTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    public ColumnHideTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    public ColumnHideTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
    }

    public ColumnHideTable(TableModel dm) {
        super(dm);
    }

    public void showColumn(int index) {
        showColumn(index, 100);
    }

    public void showColumn(int index, int width) {
        TableColumn col = ((DefaultTableColumnModel) this.getColumnModel()).getColumn(index);
        col.setMaxWidth(Short.MAX_VALUE);
        col.setPreferredWidth(width);
        col.setResizable(true);
    }

    public void hideColumn(int index) {
        TableColumn col = ((DefaultTableColumnModel) this.getColumnModel()).getColumn(index);
        col.setPreferredWidth(0);
        col.setMinWidth(0);
        col.setMaxWidth(0);
        col.setResizable(false);
    }

    public void showColumn(String columnName) {
        showColumn(columnName, 100);
    }

    public void showColumn(String columnName, int width) {
        int index = getColumnIndex(columnName);
        showColumn(index, width);
    }

    public void hideColumn(String columnName) {
        int index = getColumnIndex(columnName);
        hideColumn(index);
    }

    /**
     * Scans every view column and keeps the last one whose name equals columnName, so with
     * duplicate names the rightmost wins. Integer.MAX_VALUE marks "not found" and leads to
     * IllegalArgumentException; hidden columns still count, since they stay in the model.
     */
    public int getColumnIndex(String columnName) {
        int columnIndex = Integer.MAX_VALUE;
        for (int i = 0; i < this.getColumnCount(); i++) {
            if (this.getColumnName(i).equals(columnName)) {
                columnIndex = i;
            }
        }
        if (columnIndex == Integer.MAX_VALUE) {
            throw new java.lang.IllegalArgumentException("There is no column.　: " + columnName);
        }
        return columnIndex;
    }
}
