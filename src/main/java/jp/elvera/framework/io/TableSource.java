package jp.elvera.framework.io;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Internal class to make the writer work for JTable and TableModel.
 */
final class TableSource {

  /**
   * Each constructor sets exactly one of table and model; the other stays null.
   */
  private final JTable table;

  private final TableModel model;

  /**
   * Creates a new instance with a {@link JTable}.
   * 
   * @param table The JTable.
   */
  public TableSource(JTable table) {
    this.table = table;
    this.model = null;
  }

  /**
   * Creates a new instance with a {@link TableModel}.
   * 
   * @param model the TableModel.
   */
  public TableSource(TableModel model) {
    this.table = null;
    this.model = model;
  }

  /**
   * Returns the number of columns.
   * 
   * @return the number of columns.
   */
  public int getColumnCount() {
    // For a JTable, counts and indices follow the view, so hidden or reordered columns and sorted
    // or filtered rows come out as shown. A TableModel gives the raw data.
    if (table != null)
      return table.getColumnCount();
    else if (model != null)
      return model.getColumnCount();
    else
      throw new IllegalStateException("Both table and model are null.");
  }

  /**
   * Returns the number of rows.
   * 
   * @return the number of rows.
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
   * Returns column name.
   * 
   * @param column Column index.
   * @return The column name.
   */
  public String getColumnName(int column) {
    if (table != null)
      return table.getColumnName(column);
    else if (model != null)
      return model.getColumnName(column);
    else
      throw new IllegalStateException("Both table and model are null.");
  }

  /**
   * Returns a cell value.
   * 
   * @param row Row index.
   * @param column Column index.
   * @return Cell value.
   */
  public String getCellText(int row, int column) {
    Object obj;
    if (table != null)
      obj = table.getValueAt(row, column);
    else if (model != null)
      obj = model.getValueAt(row, column);
    else
      throw new IllegalStateException("Both table and model are null.");

    // A null cell becomes an empty string; other values go through String.valueOf.
    return obj == null ? "" : String.valueOf(obj);
  }

}
