package jp.elvera.framework.ui;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.model.ColumnModel;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Undo 機能を追加した TableModel
 * 
 */
public class UndoableTableModel extends DefaultTableModel {

	private static final Logger logger = Logger.getLogger(UndoableTableModel.class.getName());

	/**
	 * Constructs a <code>DefaultTableModel</code> as an empty table.
	 */
	public UndoableTableModel() {
		super();
	}

	/**
	 * Constructs a <code>DefaultTableModel</code> and initializes the table by passing
	 * <code>data</code> and <code>columnNames</code> to the
	 * <code>setDataVector</code> method.
	 *
	 * @param data the data of the table
	 * @param columnNames the names of the columns
	 * @see #getDataVector
	 */
	public UndoableTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}

	/**
	 * Constructs a <code>DefaultTableModel</code> with
	 * <code>rowCount</code> and <code>columnCount</code> of
	 * <code>null</code> object values.
	 *
	 * @param rowCount the number of rows the table holds
	 * @param columnCount the number of columns the table holds
	 * @see #setDataVector
	 */
	public UndoableTableModel(int rowCount, int columnCount) {
		super(rowCount, columnCount);
	}

	/**
	 * Constructs a <code>DefaultTableModel</code> with as many columns
	 * as there are elements in <code>columnNames</code>
	 * and <code>rowCount</code> of <code>null</code> object values in
	 * each column.
	 *
	 * @param columnNames the names of the columns
	 * @param rowCount the number of rows the table holds
	 * @see #setDataVector
	 */
	public UndoableTableModel(Object[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}
	
	/**
	 * カラム識別子を取得します
	 * @param col 取得するカラムの列番号
	 * @return 指定カラムの識別子
	 */
	public Object getColumnIdentifier(int col) { return columnIdentifiers.get(col); }
	
	/**
	 * カラム識別子を設定します
	 * @param col 設定するカラムの列番号
	 * @param id 設定する識別子
	 */
	public void setColumnIdentifier(int col, Object id) { columnIdentifiers.set(col, id); }
	
	/**
	 * カラムの列番号を識別子から求めます。なければfallbackの値を返します
	 * @param identifier カラムの識別子
	 * @param fallback 識別子が見つからない場合に返す int 値
	 * @return カラムの列番号
	 */
	public int resolveColumn(Object identifier, int fallback) {
		// A ColumnModel with an ID is matched by ID only and never falls back. If no column
		// carries that ID, this throws IllegalStateException.
		if (identifier instanceof ColumnModel editedCol && editedCol.getID() != null) {
			for (int i = 0; i < getColumnCount(); i++) {
				if (getColumnIdentifier(i) instanceof ColumnModel current && Objects.equals(editedCol.getID(), current.getID())) return i;
			}
			throw new IllegalStateException("Edited column no longer exists: " + editedCol.getID());
		}
		
		// Any other identifier is matched with equals. The index is returned only when exactly one
		// column matches; no match or several matches give fallback. For example, identifiers [a,
		// b, a] resolve a to fallback and b to 1.
		int matched = -1;
		for (int i = 0; i < getColumnCount(); i++) {
			if (Objects.equals(identifier, getColumnIdentifier(i))) {
				if (matched < 0) matched = i;
				else return fallback;
			}
		}
		if (matched >= 0) return matched;
		
		return fallback;
	}
	
	/**
	 * A plain String identifier becomes a ColumnModel built with a null ID; anything else,
	 * including null, is returned as is. A null-ID ColumnModel is later matched by equals, not by
	 * ID.
	 */
	private static Object wrapColumnIdentifier(Object identifier) {
		return identifier instanceof String s ? new ColumnModel(null, s) : identifier;
	}

	/**
	 * The type comes from the data: the class of the first non-null cell from the top, or Object
	 * when the column is empty or all null. It can therefore change as cells are edited.
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		int rowCount = getRowCount();
		if (rowCount == 0) return Object.class;
		
		for (int row = 0; row < rowCount; row++) {
			Object value = getValueAt(row, columnIndex);
			if (value != null) return value.getClass();
		}
		
		return Object.class;
	}

	/**
	 * Sets the object value for the cell at <code>column</code> and
	 * <code>row</code>.  <code>aValue</code> is the new value.  This method
	 * will generate a <code>documentChanged</code> and initiate a
	 * <code>repaint</code>.
	 * 
	 * @param aValue the new value.
	 * @param row the row of the cell to be changed
	 * @param column the column of the cell to be changed
	 * @see #getValueAt
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		setValueAt(aValue, row, column, true);
	}

	/**
	 * With undoable set, the value is converted to the column class and written, then announced to
	 * UndoableEditListeners as one cell edit holding the old and new values. With undoable false,
	 * the raw value is written with no conversion and no edit.
	 */
	public void setValueAt(Object aValue, int row, int column, boolean undoable) {
		UndoableEditListener[] list = this.getListeners(UndoableEditListener.class);
		if (undoable && list != null) {
			// Read before the write so the edit can restore it.
			Object oldObj = getValueAt(row, column);
			Object newObj;
			try {
				// Where the first non-null cell holds an Integer, "12" is stored as Integer 12,
				// and "abc" fails parsing and takes the fallback path.
				newObj = convertValue(aValue, getColumnClass(column));
			} catch (Exception e) {
				newObj = getSafeValueFor(oldObj, aValue, row, column);
				// When the fallback equals the current value, nothing is written, logged or
				// recorded. With the default getSafeValueFor this covers every failed conversion.
				if (Objects.equals(oldObj, newObj)) return;
				logger.log(Level.WARNING, "Failed to set value. value=" + aValue + ", row=" + row + ", column=" + column + ". " + newObj + " is set instead.", e);
			}
			super.setValueAt(newObj, row, column);
			
			UndoableCellEdit edit = new UndoableCellEdit(this, oldObj, newObj, row, column);
			UndoableEditEvent anEvent = new UndoableEditEvent(this, edit);
			for (UndoableEditListener l : list) {
				l.undoableEditHappened(anEvent);
			}
		} else {
			super.setValueAt(aValue, row, column);
		}
	}
	
	/**
	 * テーブル入力値を型に合わせて変換します
	 * @param value 入力値
	 * @param type 対象型
	 * @return 指定型に変換後の値
	 */
	private Object convertValue(Object value, Class type) {
		// Strings are parsed unless the column class is String, and BigDecimal is narrowed to the
		// column's numeric type. Parse errors propagate to setValueAt.
		if (value != null) {
			if (value instanceof String && !type.getName().equals(String.class.getName())) {
				value = parseValue(type, (String)value);
			} else if (value instanceof BigDecimal) {
				value = convertDecimal(type, (BigDecimal)value);
			}
			
			// 空文字列は null に変換する
			if (value.equals("")) value = null;
		}
		
		return value;
	}
	
	/**
	 * 文字列を数値型に変換します
	 * @param type 対象型
	 * @param value 文字列
	 * @return 対象型への変換後の値
	 */
	private Object parseValue(Class type, String value) {
		// Only the six boxed numeric types are parsed; any other type gets the text back
		// unchanged. Non-numeric or out-of-range text throws NumberFormatException, e.g. "200" for
		// Byte.
		Object target = value;
		
		switch (type.getName()) {
		case "java.lang.Integer": target = Integer.parseInt(value); break;
		case "java.lang.Byte": target = Byte.parseByte(value); break;
		case "java.lang.Double": target = Double.parseDouble(value); break;
		case "java.lang.Float": target = Float.parseFloat(value); break;
		case "java.lang.Long": target = Long.parseLong(value); break;
		case "java.lang.Short": target = Short.parseShort(value); break;
		default:
		}
		
		return target;
	}

	/**
	 * BigDecimal値を各数値型に変換します
	 * @param type 対象型
	 * @param value BigDecimal値
	 * @return 対象型への変換後の値
	 */
	private Object convertDecimal(Class type, BigDecimal value) {
		// Narrowing follows BigDecimal: fractions are dropped and out-of-range values wrap. For
		// example, 3.7 as Integer gives 3 and 200 as Byte gives -56. Other types keep the
		// BigDecimal.
		Object target = value;
		
		switch (type.getName()) {
		case "java.lang.Integer": target = value.intValue(); break;
		case "java.lang.Byte": target = value.byteValue(); break;
		case "java.lang.Double": target = value.doubleValue(); break;
		case "java.lang.Float": target = value.floatValue(); break;
		case "java.lang.Long": target = value.longValue(); break;
		case "java.lang.Short": target = value.shortValue(); break;
		default:
		}
		
		return target;
	}

	/**
	 * カラムを挿入します。
	 * @param col カラム番号
	 * @param newData 挿入データ
	 * @param columnName カラム名
	 */
	public void insertColumn(int col, Object[] newData, Object columnName) {
		insertColumn(col, newData, columnName, true);
	}

	/**
	 * A col outside 0..columnCount-1 appends at the end, and newData needs one entry per current
	 * row. The whole model is rebuilt with setDataVector, which fires a structure change rather
	 * than a column insert.
	 */
	public void insertColumn(int col, Object[] newData, Object columnName, boolean undoable) {
		// Only undoable calls wrap a String name; non-undoable calls keep the identifier exactly
		// as passed.
		if (undoable) columnName = wrapColumnIdentifier(columnName);
		if (col < 0 || col >= getColumnCount()) col = getColumnCount();

		Object[][] newVector = new Object[getRowCount()][getColumnCount() + 1];
		Object[] newCols = new Object[getColumnCount() + 1];
		
		int c = 0;
		// Existing columns shift right past the gap at col. For example, with three columns and
		// col 1, they map 0 to 0, 1 to 2 and 2 to 3.
		for (int i = 0; i < getColumnCount(); i++) {
			if (c == col) c++;
			newCols[c] = getColumnIdentifier(i);
			for (int j = 0; j < getRowCount(); j++) {
				newVector[j][c] = getValueAt(j, i);
			}
			c++;
		}
		newCols[col] = columnName;

		for (int i = 0; i < getRowCount(); i++) {
			newVector[i][col] = newData[i];
		}

		setDataVector(newVector, newCols);

		UndoableEditListener[] list = this.getListeners(UndoableEditListener.class);
		if (list != null && undoable) {
			// newData is cloned, so later changes to the caller's array do not alter the recorded
			// edit.
			UndoableColumnEdit edit = new UndoableColumnEdit(this, ArrayUtils.clone(newData), columnName, col, false);
			UndoableEditEvent anEvent = new UndoableEditEvent(this, edit);
			for (UndoableEditListener l : list) {
				l.undoableEditHappened(anEvent);
			}
		}
	}

	/**
	 * カラムを挿入します。
	 * @param col カラム番号
	 * @param newData 挿入データ
	 * @param columnNames カラム名
	 */
	public void insertColumns(int col, Object[][] newData, Object[] columnNames) {
		insertColumns(col, newData, columnNames, true);
	}

	/**
	 * Inserts columnNames.length columns as one block at col, appending when col is out of range.
	 * Rows of newData that are null or too short leave the missing cells null, but newData still
	 * needs a row for every table row.
	 */
	public void insertColumns(int col, Object[][] newData, Object[] columnNames, boolean undoable) {
		if (undoable) columnNames = Stream.of(columnNames).map(UndoableTableModel::wrapColumnIdentifier).toArray();
		if (col < 0 || col >= getColumnCount()) col = getColumnCount();

		int newColumnCount = columnNames.length;
		Object[][] newVector = new Object[getRowCount()][getColumnCount() + newColumnCount];
		Object[] newCols = new Object[getColumnCount() + newColumnCount];
		
		int c = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			// Skips the whole block. For example, with two columns and three inserted at 1, they
			// map 0 to 0 and 1 to 4.
			if (c == col) c += newColumnCount;
			newCols[c] = getColumnIdentifier(i);
			for (int j = 0; j < getRowCount(); j++) {
				newVector[j][c] = getValueAt(j, i);
			}
			c++;
		}
		
		for (int i = 0; i < newColumnCount; i++) {
			int targetCol = i + col;
			newCols[targetCol] = columnNames[i];
			for (int j = 0; j < getRowCount(); j++) {
				if (newData[j] != null && newData[j].length > i) {
					newVector[j][targetCol] = newData[j][i];
				}
				else {
					newVector[j][targetCol] = null;
				}
			}
		}

		setDataVector(newVector, newCols);

		UndoableEditListener[] list = this.getListeners(UndoableEditListener.class);
		if (list != null && undoable) {
			// One edit per new column, left to right, each with its final index. The values are
			// read back from the rebuilt data, so padded nulls are recorded too.
			for (int k = 0; k < newColumnCount; k++) {
				int targetCol = k + col;
				Object[] columnData = Stream.of(newVector).map(row -> row[targetCol]).toArray(Object[]::new);
				UndoableColumnEdit edit = new UndoableColumnEdit(this, columnData, columnNames[k], targetCol, false);
				UndoableEditEvent anEvent = new UndoableEditEvent(this, edit);
				for (UndoableEditListener l : list) {
					l.undoableEditHappened(anEvent);
				}
			}
		}
	}

	/**
	 * Adds a column to the end of the model.  The new column will
	 * have all cells set to <code>null</code>.
	 *
	 * @param columnName  the name of this column
	 *
	 * @see #addColumn(Object, Vector)
	 */
	@Override
	public void addColumn(Object columnName) {
		addColumn(columnName, (Vector)null, true);
	}

	/**
	 * Adds a column to the end of the model.  The new column will have
	 * identifier <code>columnName</code>.
	 *
	 * <code>columnData</code> is the optional vector of data for the column.
	 * If it is <code>null</code> the column is filled with <code>null</code>
	 * values.  Otherwise, the new data will be added to model starting with
	 * the first element going to row 0, etc.
	 *
	 * This method will send a <code>tableChanged</code> notification
	 * message to all the listeners.
	 *
	 * @param columnName  identifier of the column being added
	 * @param columnData  optional vector of data for the column
	 */
	@Override
	public void addColumn(Object columnName, Vector columnData) {
		addColumn(columnName, columnData, true);
	}

	/**
	 * Unlike insertColumn, the name is not wrapped here; the edit records the new last index.
	 */
	public void addColumn(Object columnName, Vector columnData, boolean undoable) {
		super.addColumn(columnName, columnData);

		UndoableEditListener[] list = this.getListeners(UndoableEditListener.class);
		if (list != null && undoable) {
			// データ未指定の列は null で埋まっている
			Object[] data = columnData == null ? new Object[getRowCount()] : columnData.toArray();
			UndoableColumnEdit edit = new UndoableColumnEdit(this, data, columnName, this.getColumnCount() - 1, false);
			UndoableEditEvent anEvent = new UndoableEditEvent(this, edit);
			for (UndoableEditListener l : list) {
				l.undoableEditHappened(anEvent);
			}
		}
	}

	@Override
	public void addColumn(Object columnName, Object[] columnData) {
		// Routed through the Vector overload so the addition is recorded as undoable.
		addColumn(columnName, convertToVector(columnData));
	}

	/**
	 * カラムを削除します。
	 * @param col カラム番号
	 */
	public void deleteColumn(int col) {
		deleteColumn(col, true);
	}

	/**
	 * The name and values of the removed column are captured before the rebuild so the edit can
	 * restore them at the same index.
	 */
	public void deleteColumn(int col, boolean undoable) {
		Object[][] newVector = new Object[getRowCount()][getColumnCount() - 1];
		Object[] newCols = new Object[getColumnCount() - 1];
		Object[] oldData = new Object[getRowCount()];
		Object columnName = "";
		
		if (col < 0 || col >= getColumnCount()) col = getColumnCount() - 1;

		int c = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			if (i == col) {
				columnName = getColumnIdentifier(i);
				for (int j = 0; j < getRowCount(); j++) {
					oldData[j] = getValueAt(j, i);
				}
			}
			else {
				newCols[c] = getColumnIdentifier(i);
				for (int j = 0; j < getRowCount(); j++) {
					newVector[j][c] = getValueAt(j, i);
				}
				c++;
			}
		}

		setDataVector(newVector, newCols);

		UndoableEditListener[] list = this.getListeners(UndoableEditListener.class);
		if (list != null && undoable) {
			UndoableColumnEdit edit = new UndoableColumnEdit(this, oldData, columnName, col, true);
			UndoableEditEvent anEvent = new UndoableEditEvent(this, edit);
			for (UndoableEditListener l : list) {
				l.undoableEditHappened(anEvent);
			}
		}
	}

	/**
	 * レコードを挿入します
	 * @param row 行番号
	 */
	public void insertRow(int row) {
		Object[] newData = new Object[getColumnCount()];
		for (int i = 0; i < newData.length; i++) {
			newData[i] = null;
		}
		insertRow(row, newData, true);
	}

	/**
	 * An out-of-range row appends. The edit holds rowData itself, not a copy.
	 */
	public void insertRow(int row, Object[] rowData, boolean undoable) {
		if (row < 0 || row >= getRowCount()) row = this.getRowCount();
		super.insertRow(row, convertToVector(rowData));

		UndoableEditListener[] list = this.getListeners(UndoableEditListener.class);
		if (list != null && undoable) {
			UndoableRowEdit edit = new UndoableRowEdit(this, rowData, row, false);
			UndoableEditEvent anEvent = new UndoableEditEvent(this, edit);
			for (UndoableEditListener l : list) {
				l.undoableEditHappened(anEvent);
			}
		}
	}

	/**
	 * Inserts a row at <code>row</code> in the model.  The new row
	 * will contain <code>null</code> values unless <code>rowData</code>
	 * is specified.  Notification of the row being added will be generated.
	 *
	 * @param row       the row index of the row to be inserted
	 * @param rowData   optional data of the row being added
	 *
	 * @exception ArrayIndexOutOfBoundsException  if the row was invalid
	 */
	@Override
	public void insertRow(int row, Vector rowData) {
		insertRow(row, rowData.toArray(), true);
	}

	/**
	 * Inserts a row at <code>row</code> in the model.  The new row
	 * will contain <code>null</code> values unless <code>rowData</code>
	 * is specified.  Notification of the row being added will be generated.
	 *
	 * @param row the row index of the row to be inserted
	 * @param rowData optional data of the row being added
	 * @exception ArrayIndexOutOfBoundsException  if the row was invalid
	 */
	@Override
	public void insertRow(int row, Object[] rowData) {
		insertRow(row, rowData, true);
	}
	
	/**
	 * レコードを削除します
	 * @param row 行番号
	 */
	public void deleteRow(int row) {
		deleteRow(row, true);
	}

	public void deleteRow(int row, boolean undoable) {
		if (row < 0 || row >= getRowCount()) row = this.getRowCount() - 1;

		// Values are read before removeRow so the edit can restore the row at its old index.
		Object[] oldData = new Object[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			oldData[i] = getValueAt(row, i);
		}

		removeRow(row);

		UndoableEditListener[] list = this.getListeners(UndoableEditListener.class);
		if (list != null && undoable) {
			UndoableRowEdit edit = new UndoableRowEdit(this, oldData, row, true);
			UndoableEditEvent anEvent = new UndoableEditEvent(this, edit);
			for (UndoableEditListener l : list) {
				l.undoableEditHappened(anEvent);
			}
		}
	}

	/**
	 * Kept in the same listenerList as the table model listeners, separated by class.
	 */
	public void addUndoableEditListener(UndoableEditListener l) {
		listenerList.add(UndoableEditListener.class, l);
	}

	public void removeUndoableEditListener(UndoableEditListener l) {
		listenerList.remove(UndoableEditListener.class, l);
	}
	
	/**
	 * 新しい値が例外をスローした場合に返す安全な値を提供します。<br>
	 * サブクラスでオーバーライドして、目的に合った値を返答します。
	 * @param oldValue 古い値
	 * @param newValue 新しい値
	 * @param row セルの行
	 * @param column セルの列
	 * @return 安全な値
	 */
	protected Object getSafeValueFor(Object oldValue, Object newValue, int row, int column) {
		// Returning the old value makes a failed conversion a silent no-op in setValueAt. An
		// override returning something else gets that value written, logged as a warning and
		// recorded.
		return oldValue;
	}
}
