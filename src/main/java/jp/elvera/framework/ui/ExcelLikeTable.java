/*
 * Adds spreadsheet-style editing to an editable Swing table. It covers tab-separated cut, copy and
 * paste through the system clipboard, grouped undo and redo, fill-down of repeating or arithmetic
 * series, and regular-expression find and replace. It also inserts and deletes columns and rows,
 * looks up values by key column, splits text, counts values and jumps to the edge of filled data
 * from the keyboard. Cell-changing methods bracket their model changes with beginCompoundEdit and
 * endCompoundEdit, which share the compoundEditCount counter so nested calls reach the undo
 * manager as one undoable step. Structural edits snapshot row heights, column widths and sort
 * keys, call syncModelFromView so the model matches the displayed order, change the model, then
 * reapply the snapshot shifted around the changed range.
 */
package jp.elvera.framework.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.commons.collections4.Bag;
import org.apache.commons.collections4.bag.HashBag;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Cells are addressed by view row and column throughout, so results follow the current sort order
 * and column arrangement rather than the model's storage order.
 */
public class ExcelLikeTable extends EditableTable {

	/**
	 * カット処理アクション名.
	 */
	private static final String CUT_NAME = "Cut";

	/**
	 * コピー処理アクション名.
	 */
	private static final String COPY_NAME = "Copy";

	/**
	 * 貼り付け処理アクション名.
	 */
	private static final String PASTE_NAME = "Paste";

	/**
	 * アンドゥ処理アクション名.
	 */
	private static final String UNDO_NAME = "Undo";

	/**
	 * リドゥ処理アクション名.
	 */
	private static final String REDO_NAME = "Redo";

	/**
	 * リピート処理アクション名.
	 */
	private static final String REPEAT_NAME = "Repeat";

	/**
	 * フォーカス上移動処理アクション名.
	 */
	private static final String MOVE_UP_ALL_NAME = "Move Up All";

	/**
	 * フォーカス上拡張処理アクション名.
	 */
	private static final String SELECT_UP_ALL_NAME = "Select Up All";

	/**
	 * フォーカス下移動処理アクション名.
	 */
	private static final String MOVE_DOWN_ALL_NAME = "Move Down All";

	/**
	 * フォーカス下拡張処理アクション名.
	 */
	private static final String SELECT_DOWN_ALL_NAME = "Select Down All";

	/**
	 * フォーカス右移動処理アクション名.
	 */
	private static final String MOVE_RIGHT_NAME = "Move Right";

	/**
	 * フォーカス右移動処理アクション（最後までアクション）名.
	 */
	private static final String MOVE_RIGHT_ALL_NAME = "Move Right All";

	/**
	 * フォーカス右拡張処理アクション名.
	 */
	private static final String SELECT_RIGHT_NAME = "Select Right";

	/**
	 * フォーカス右拡張処理アクション（最後まで拡張）名.
	 */
	private static final String SELECT_RIGHT_ALL_NAME = "Select Right All";

	/**
	 * フォーカス左移動処理アクション名.
	 */
	private static final String MOVE_LEFT_NAME = "Move Left";

	/**
	 * フォーカス左移動処理アクション（最後までアクション）名.
	 */
	private static final String MOVE_LEFT_ALL_NAME = "Move Left All";

	/**
	 * フォーカス左拡張処理アクション名.
	 */
	private static final String SELECT_LEFT_NAME = "Select Left";

	/**
	 * フォーカス左拡張処理アクション（最後まで拡張）名.
	 */
	private static final String SELECT_LEFT_ALL_NAME = "Select Left All";

	/**
	 * クリア処理アクション名.
	 */
	private static final String CLEAR_NAME = "Clear";

	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(ExcelLikeTable.class.getName());

	/**
	 * 空セルのデータ(null).
	 */
	protected static final Object EMPTY_CELL_DATA = null;

	/**
	 * アンドゥマネージャ.
	 */
	protected CompoundUndoManager undoManager;

	/**
	 * 複合編集数.
	 */
	protected int compoundEditCount;

	/**
	 * セル描画.
	 */
	protected HighlightCellRenderer cellRenderer;

	/**
	 * 数値描画.
	 */
	protected HighlightNumberRenderer numberRenderer;

	/**
	 * デフォルトコンストラクタ.
	 */
	public ExcelLikeTable() {
		// The model must be an UndoableTableModel because init casts it to attach the undo
		// manager, and setModel rejects any other type.
		super(new UndoableTableModel(null, null));
		init();
	}

	/**
	 * コンストラクタ.
	 *
	 * @param model テーブルモデル
	 */
	public ExcelLikeTable(final UndoableTableModel model) {
		super(model);
		// The undo listener is attached only here, to the model present at construction.
		init();
	}

	/**
	 * 初期化.
	 */
	private void init() {
		// Allowing drags lets the view column order differ from the model, which is why structural
		// edits call syncModelFromView before applying view indices to the model.
		getTableHeader().setReorderingAllowed(true);

		registerKeyBindings();

		// Both highlight renderers are kept in fields so clearHighlights can reset them; Double
		// and Float are registered separately because JTable has its own default renderers for
		// those classes that would otherwise take precedence over the Number entry.
		cellRenderer = new HighlightCellRenderer();
		numberRenderer = new HighlightNumberRenderer();
		setDefaultRenderer(String.class, cellRenderer);
		setDefaultRenderer(Number.class, numberRenderer);
		setDefaultRenderer(Double.class, numberRenderer);
		setDefaultRenderer(Float.class, numberRenderer);

		// Every undoable edit the model reports goes to this manager; beginCompoundEdit and
		// endCompoundEdit tell it when to open and close a group.
		undoManager = new CompoundUndoManager();
		((UndoableTableModel) getModel()).addUndoableEditListener(undoManager);

		// Zero means no compound edit is open.
		compoundEditCount = 0;
	}

	/**
	 * キーバインド登録.
	 */
	private void registerKeyBindings() {
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS, so these bindings
		// follow the platform convention.
		final int shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

		registerAction(new CutAction(this), KeyStroke.getKeyStroke(KeyEvent.VK_X, shortcutKeyMask, false));
		registerAction(new CopyAction(this), KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutKeyMask, false));
		registerAction(new PasteAction(this), KeyStroke.getKeyStroke(KeyEvent.VK_V, shortcutKeyMask, false));
		registerAction(new UndoAction(this), KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutKeyMask, false));
		// Redo answers to both shortcut+Y and shortcut+Shift+Z.
		registerAction(new RedoAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, shortcutKeyMask, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutKeyMask | InputEvent.SHIFT_DOWN_MASK));
		registerAction(new RepeatAction(this), KeyStroke.getKeyStroke(KeyEvent.VK_D, shortcutKeyMask, false));

		// カーソルキー
		registerAction(new MoveUpAllAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, shortcutKeyMask, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, shortcutKeyMask, false));
		registerAction(new SelectUpAllAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, shortcutKeyMask | InputEvent.SHIFT_DOWN_MASK, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, shortcutKeyMask | InputEvent.SHIFT_DOWN_MASK, false));

		registerAction(new MoveDownAllAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, shortcutKeyMask, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, shortcutKeyMask, false));
		registerAction(new SelectDownAllAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, shortcutKeyMask | InputEvent.SHIFT_DOWN_MASK, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, shortcutKeyMask | InputEvent.SHIFT_DOWN_MASK, false));

		// Left and right are bound bare, with the shortcut mask, with Shift and with both, on main
		// and keypad arrows; up and down above get only the shortcut and shortcut-plus-Shift
		// forms, so the table's existing plain vertical arrow bindings stay in place.
		registerAction(new MoveRightAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0, false));
		registerAction(new MoveRightAllAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, shortcutKeyMask, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, shortcutKeyMask, false));
		registerAction(new SelectRightAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, InputEvent.SHIFT_DOWN_MASK, false));
		registerAction(new SelectRightAllAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, shortcutKeyMask | InputEvent.SHIFT_DOWN_MASK, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, shortcutKeyMask | InputEvent.SHIFT_DOWN_MASK, false));

		registerAction(new MoveLeftAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0, false));
		registerAction(new MoveLeftAllAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, shortcutKeyMask, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, shortcutKeyMask, false));
		registerAction(new SelectLeftAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, InputEvent.SHIFT_DOWN_MASK, false));
		registerAction(new SelectLeftAllAction(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, shortcutKeyMask | InputEvent.SHIFT_DOWN_MASK, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, shortcutKeyMask | InputEvent.SHIFT_DOWN_MASK, false));

		// Delete without modifiers triggers the clear action.
		registerAction(new ClearAction(this), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
	}

	/**
	 * キーバインド登録.
	 *
	 * @param action アクション
	 * @param keyStrokes キーストローク
	 */
	private void registerAction(final Action action, final KeyStroke... keyStrokes) {
		// The action's NAME value links the input map to the action map, so every keystroke passed
		// in triggers the same action; a second action with the same name replaces the first in
		// the action map.
		final Object key = action.getValue(Action.NAME);
		getActionMap().put(key, action);
		for (final KeyStroke keyStroke : keyStrokes) {
			// WHEN_FOCUSED bindings fire only while the table itself holds focus, not while a cell
			// editor component has it.
			getInputMap(WHEN_FOCUSED).put(keyStroke, key);
		}
	}

	@Override
	public void setModel(final TableModel dataModel) {
		// Validate.isTrue throws IllegalArgumentException for any other model type, which keeps
		// the casts to UndoableTableModel in this class valid.
		Validate.isTrue(dataModel instanceof UndoableTableModel, "Unsupported table model.");
		super.setModel(dataModel);
	}

	@Override
	public void selectAll() {
		super.selectAll();
		// After selecting every cell, a synthetic FOCUS_GAINED event for this table is posted to
		// the system event queue, so it is dispatched later on the event thread rather than inside
		// this call.
		final FocusEvent focusEvent = new FocusEvent(this, FocusEvent.FOCUS_GAINED);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(focusEvent);
	}

	/**
	 * 列挿入.
	 */
	public void insertColumn() {
		// Inserts to the right of the selected column: with column 2 of 5 selected the position is
		// 3. With no selection, or an out-of-range one, the position becomes getColumnCount() + 1,
		// which the three-argument overload turns into -1.
		int targetColumn = getSelectedColumn();

		final int columnCount = getColumnCount();
		if (targetColumn < 0 || columnCount <= targetColumn) {
			targetColumn = columnCount;
		}

		insertColumn(targetColumn + 1);
	}

	/**
	 * 列挿入.
	 *
	 * @param column 列位置.
	 */
	public void insertColumn(final int column) {
		// One null per current row, so the new column starts empty under an empty header.
		final Object[] data = new Object[getRowCount()];
		Arrays.fill(data, EMPTY_CELL_DATA);
		insertColumn(column, "", data);
	}

	/**
	 * 列挿入.
	 *
	 * @param column 列位置.
	 * @param columnName 列名.
	 * @param data データ.
	 */
	public void insertColumn(final int column, final Object columnName, final Object[] data) {
		// Positions at or past the last column are passed to the model as -1; smaller values are
		// passed through.
		final int columnIndex = (getColumnCount() <= column) ? -1 : column;
		// Heights, widths and sort keys are read before syncModelFromView rewrites the model, then
		// reapplied afterwards. A row sorter must be installed, since getRowSorter() is
		// dereferenced.
		final int[] rowHeights = getRowHeights();
		final int[] columnWidths = getColumnWidths();
		final List<? extends RowSorter.SortKey> sortKeys = getRowSorter().getSortKeys();
		// 表示内容をモデルへ同期
		syncModelFromView();

		final UndoableTableModel tableModel = (UndoableTableModel) getModel();

		// When a caller already has a compound edit open, this insert joins the caller's undo step
		// instead of forming its own.
		beginCompoundEdit();
		tableModel.insertColumn(columnIndex, data, columnName);
		endCompoundEdit();

		// A column insert leaves the row count unchanged, so heights map back one to one.
		restoreRowHeights(rowHeights);

		final TableColumnModel tableColumnModel = getColumnModel();
		int modelIndex = 0;
		// Old widths are reapplied by position, skipping the new slot: with four old columns and
		// columnIndex 2, old widths 0 to 3 go to columns 0, 1, 3 and 4, and the new column keeps
		// its default width. With -1 nothing is skipped.
		for (int i = 0, length = columnWidths.length; i < length; i++, modelIndex++) {
			if (i == columnIndex) {
				modelIndex++;
			}
			tableColumnModel.getColumn(modelIndex).setPreferredWidth(columnWidths[i]);
		}

		final List<RowSorter.SortKey> newSortKeys = new ArrayList<>();
		// Sort keys at or right of the insert position move one place right, so a key on column 3
		// becomes 4 after inserting at 2; with columnIndex -1 no key moves.
		for (final RowSorter.SortKey sortKey : sortKeys) {
			int sortColumnIndex = sortKey.getColumn();
			if (0 <= columnIndex && columnIndex <= sortColumnIndex) {
				sortColumnIndex++;
			}
			newSortKeys.add(new RowSorter.SortKey(sortColumnIndex, sortKey.getSortOrder()));
		}

		getRowSorter().setSortKeys(newSortKeys);
	}

	/**
	 * 列挿入.
	 *
	 * @param column 列位置.
	 * @param headerValues 列名.
	 * @param rowData データ
	 */
	public void insertColumns(final int column, final Object[] headerValues, final Object[][] rowData) {
		// Same steps as insertColumn, but every shift is the number of new columns, taken from
		// headerValues.length; lookup and split both build rowData with one entry per table row.
		final int columnIndex = (getColumnCount() <= column) ? -1 : column;
		final int[] rowHeights = getRowHeights();
		final int[] columnWidths = getColumnWidths();
		final List<? extends RowSorter.SortKey> sortKeys = getRowSorter().getSortKeys();
		// 表示内容をモデルへ同期
		syncModelFromView();

		final UndoableTableModel tableModel = (UndoableTableModel) getModel();

		beginCompoundEdit();
		tableModel.insertColumns(columnIndex, rowData, headerValues);
		endCompoundEdit();

		restoreRowHeights(rowHeights);

		final TableColumnModel tableColumnModel = getColumnModel();
		int modelIndex = 0;
		for (int i = 0, length = columnWidths.length; i < length; i++, modelIndex++) {
			if (i == columnIndex) {
				// Example: inserting three columns at 1 sends old width 1 to column 4.
				modelIndex += headerValues.length;
			}
			tableColumnModel.getColumn(modelIndex).setPreferredWidth(columnWidths[i]);
		}

		final List<RowSorter.SortKey> newSortKeys = new ArrayList<>();
		for (final RowSorter.SortKey sortKey : sortKeys) {
			int sortColumnIndex = sortKey.getColumn();
			if (0 <= columnIndex && columnIndex <= sortColumnIndex) {
				// A sort key on column 2, with three columns inserted at 1, becomes column 5.
				sortColumnIndex = sortColumnIndex + headerValues.length;
			}
			newSortKeys.add(new RowSorter.SortKey(sortColumnIndex, sortKey.getSortOrder()));
		}

		getRowSorter().setSortKeys(newSortKeys);
	}

	/**
	 * 列挿入.
	 *
	 * @param headerValue 列名.
	 * @param data データ.
	 */
	public void insertColumn(final Object headerValue, final Object[] data) {
		// A position equal to getColumnCount() always becomes -1 in the three-argument overload,
		// so this appends.
		insertColumn(getColumnCount(), headerValue, data);
	}

	/**
	 * 列削除.
	 */
	public void deleteColumn() {
		// The first and last selected columns define the range, so unselected columns between them
		// are deleted too; the outer compound edit makes the deletion one undo step.
		final int[] columns = getSelectedColumns();
		final int size = columns.length;

		if (size <= 0) {
			return;
		}

		beginCompoundEdit();
		deleteColumn(columns[0], columns[size - 1]);
		endCompoundEdit();
	}

	/**
	 * 列削除.
	 *
	 * @param beginIndex 列位置.
	 * @param endIndex 列位置.
	 */
	public void deleteColumn(final int beginIndex, final int endIndex) {
		// A reversed range throws IllegalArgumentException before anything changes.
		Validate.isTrue(beginIndex <= endIndex, "beginIndex > endIndex");
		final List<? extends RowSorter.SortKey> sortKeys = getRowSorter().getSortKeys();
		final int[] rowHeights = getRowHeights();
		final int[] columnWidths = getColumnWidths();
		// 表示内容をモデルへ同期
		syncModelFromView();

		beginCompoundEdit();
		final UndoableTableModel tableModel = (UndoableTableModel) getModel();
		// Deleting from the highest index down keeps the remaining lower indices pointing at the
		// same columns.
		for (int i = endIndex; beginIndex <= i; i--) {
			tableModel.deleteColumn(i);
		}
		endCompoundEdit();

		restoreRowHeights(rowHeights);

		final TableColumnModel tableColumnModel = getColumnModel();
		int modelIndex = 0;
		// Surviving widths are packed left: deleting 1..2 from five columns gives old widths 0, 3
		// and 4 to columns 0, 1 and 2.
		for (int i = 0, length = columnWidths.length; i < length; i++) {
			if (beginIndex <= i && i <= endIndex) {
				continue;
			}
			tableColumnModel.getColumn(modelIndex).setPreferredWidth(columnWidths[i]);
			modelIndex++;
		}

		// When the first sort key lies in the deleted range the sorter's keys are left untouched;
		// otherwise keys inside the range are dropped and keys right of it shift left by the range
		// length, so deleting 1..2 moves a key on column 4 to column 2.
		if (!sortKeys.isEmpty()) {
			final int sortColumn = sortKeys.get(0).getColumn();
			if (!(beginIndex <= sortColumn && sortColumn <= endIndex)) {
				final List<RowSorter.SortKey> newSortKeys = new ArrayList<>();
				for (final RowSorter.SortKey sortKey : sortKeys) {
					int sortColumnIndex = sortKey.getColumn();
					if (beginIndex <= sortColumnIndex && sortColumnIndex <= endIndex) {
						continue;
					}

					if (endIndex < sortKey.getColumn()) {
						sortColumnIndex -= (endIndex - beginIndex) + 1;
					}
					if (0 <= sortColumnIndex) {
						newSortKeys.add(new RowSorter.SortKey(sortColumnIndex, sortKey.getSortOrder()));
					}
				}

				getRowSorter().setSortKeys(newSortKeys);
			}
		}
	}

	/**
	 * 行挿入.
	 */
	public void insertRow() {
		// Inserts below the selected row, so with row 3 selected the position is 4; with no
		// selection, or an out-of-range one, the position becomes getRowCount() + 1.
		int targetRow = getSelectedRow();

		final int rowCount = getRowCount();
		if (targetRow < 0 || rowCount <= targetRow) {
			targetRow = rowCount;
		}

		beginCompoundEdit();
		insertRow(targetRow + 1);
		endCompoundEdit();
	}

	/**
	 * 行挿入.
	 *
	 * @param row 行位置.
	 */
	public void insertRow(final int row) {
		// Heights and widths are snapshotted before syncModelFromView rewrites the model.
		final int[] rowHeights = getRowHeights();
		final int[] columnWidths = getColumnWidths();
		// 表示内容をモデルへ同期
		syncModelFromView();

		beginCompoundEdit();
		final UndoableTableModel tableModel = (UndoableTableModel) getModel();
		tableModel.insertRow(row);
		endCompoundEdit();

		int modelIndex = 0;
		// Old heights are reapplied around the new row: inserting at 2 gives old heights 0 to 3 to
		// rows 0, 1, 3 and 4, and the new row keeps the default height.
		for (int i = 0, length = rowHeights.length; i < length; i++, modelIndex++) {
			if (i == row) {
				modelIndex++;
			}
			setRowHeight(modelIndex, rowHeights[i]);
		}

		// Row operations leave the columns in place, so widths are restored by position.
		restoreColumnWidths(columnWidths);
	}

	/**
	 * 行削除.
	 */
	public void deleteRow() {
		// The compound edit opens before the selection is read and closes even when nothing is
		// selected; every row between the first and last selected row is removed.
		beginCompoundEdit();

		final int[] rows = getSelectedRows();
		final int size = rows.length;
		if (0 < size) {
			deleteRow(rows[0], rows[size - 1]);
		}

		endCompoundEdit();
	}

	/**
	 * 行削除.
	 *
	 * @param beginIndex 行位置.
	 * @param endIndex 行位置.
	 */
	public void deleteRow(final int beginIndex, final int endIndex) {
		// No order check is made here: when beginIndex exceeds endIndex the delete loop runs zero
		// times.
		final int[] rowHeights = getRowHeights();
		final int[] columnWidths = getColumnWidths();
		// 表示内容をモデルへ同期
		syncModelFromView();

		beginCompoundEdit();
		final UndoableTableModel tableModel = (UndoableTableModel) getModel();
		// Highest index first, so each deletion leaves the remaining lower indices valid.
		for (int i = endIndex; beginIndex <= i; i--) {
			tableModel.deleteRow(i);
		}
		endCompoundEdit();

		int modelIndex = 0;
		// Surviving heights are packed upward: deleting rows 1..2 from five gives old heights 0, 3
		// and 4 to rows 0, 1 and 2.
		for (int i = 0, length = rowHeights.length; i < length; i++) {
			if (beginIndex <= i && i <= endIndex) {
				continue;
			}
			setRowHeight(modelIndex, rowHeights[i]);
			modelIndex++;
		}

		restoreColumnWidths(columnWidths);
	}

	/**
	 * 参照テーブルのキー列で値を引き、残りの列を挿入する.
	 *
	 * @param tableModel テーブルモデル
	 * @param destColumn キー列位置
	 * @param srcColumn 参照元キー列位置
	 */
	public void lookup(final TableModel tableModel, final int destColumn, final int srcColumn) {
		// destColumn must be a column of this table, srcColumn a column of the other model, and
		// both must report the same column class; each check throws before anything changes.
		if (destColumn < 0 || getColumnCount() <= destColumn) {
			throw new IndexOutOfBoundsException();
		}

		if (srcColumn < 0 || tableModel.getColumnCount() <= srcColumn) {
			throw new IndexOutOfBoundsException();
		}

		if (!getColumnClass(destColumn).equals(tableModel.getColumnClass(srcColumn))) {
			throw new ClassCastException();
		}

		// Source keys must be unique; a repeated key, including a second null, throws
		// DuplicateValueException. Matching uses equals through List.contains and indexOf.
		final List<Object> srcKeys = new ArrayList<>();

		final int srcRowCount = tableModel.getRowCount();
		for (int row = 0; row < srcRowCount; row++) {
			final Object o = tableModel.getValueAt(row, srcColumn);
			if (srcKeys.contains(o)) {
				throw new DuplicateValueException();
			}
			srcKeys.add(o);
		}

		// One new column for each source column except the key column.
		final int srcLookupColumnCount = tableModel.getColumnCount() - 1;
		final Object[][] data = new Object[getRowCount()][srcLookupColumnCount];
		final String[] headerValues = new String[srcLookupColumnCount];

		final int destRowCount = data.length;
		// A destination row whose key is found copies that source row's other columns in order,
		// skipping the key column; unmatched rows keep nulls. With source columns 0 to 3 and key
		// column 1, the new columns take source columns 0, 2 and 3.
		for (int row = 0; row < destRowCount; row++) {
			final Object destKey = getValueAt(row, destColumn);

			if (srcKeys.contains(destKey)) {
				for (int c = 0, l = srcLookupColumnCount, s = 0; c < l; c++, s++) {
					if (s == srcColumn) {
						s++;
					}
					data[row][c] = tableModel.getValueAt(srcKeys.indexOf(destKey), s);
				}
			}
		}

		// Headers use the same skip, so header i names the source column that fills new column i.
		for (int i = 0, length = srcLookupColumnCount, j = 0; i < length; i++, j++) {
			if (j == srcColumn) {
				j++;
			}
			headerValues[i] = tableModel.getColumnName(j);
		}

		// destColumn is passed as the insert position; the compound edit merges the insert with
		// any caller's edit.
		beginCompoundEdit();
		insertColumns(destColumn, headerValues, data);
		endCompoundEdit();
	}

	/**
	 * 大文字と小文字の区別を行わずに文字列を検索する.
	 *
	 * @param pattern 検索文字列
	 * @return 文字列が見つかった場合、true、その他はfalseを返す。
	 */
	public boolean find(final String pattern) {
		return find(pattern, false);
	}

	/**
	 * 文字列を検索する.
	 *
	 * @param pattern 検索文字列
	 * @param caseSensitive 大文字と小文字の区別を行う場合は、true、その他はfalse
	 * @return 文字列が見つかった場合、true、その他はfalseを返す。
	 */
	public boolean find(final String pattern, final boolean caseSensitive) {
		// Earlier highlights are cleared first, so an empty pattern or a miss leaves nothing
		// highlighted.
		clearHighlights();

		if (StringUtils.isEmpty(pattern)) {
			repaint();
			return false;
		}

		boolean find = false;
		final int columnCount = getColumnCount();

		try {
			int row;
			int column;
			// 選択行取得
			row = getSelectedRow();
			// The search starts one cell after the selection in row-major order: with three
			// columns and (2, 2) selected, column becomes 3 and wraps to column 0 of row 3. With
			// nothing selected it starts at (0, 0), and that cell is itself checked.
			final boolean rowSelected = (0 <= row);
			if (!rowSelected) {
				row = 0;
			}

			// 選択列取得
			column = getSelectedColumn();
			final boolean columnSelected = (0 <= column);
			if (!columnSelected) {
				column = 0;
			}

			if (rowSelected || columnSelected) {
				column++;
			}

			if (columnCount <= column) {
				column = 0;
				row++;
			}

			// 検索開始位置から順検索
			final int rowCount = getRowCount();
			// The scan runs to the last cell without wrapping to the top, skipping zero-width
			// columns and values other than String or Number; the pattern is a regular expression
			// found anywhere in the value's text.
			findLoop:
			for (; row < rowCount; row++) {
				for (; column < columnCount; ) {
					if (isColumnVisible(column)) {
						final Object o = getValueAt(row, column);

						if (isTypeSupported(o)) {
							if (isPatternMatch(pattern, o, caseSensitive, false)) {
								find = true;
								break findLoop;
							}
						}
					}
					column++;
				}
				column = 0;
			}

			if (find) {
				// The hit becomes the only selection, and its renderer is told to highlight the
				// matched text.
				changeSelection(row, column, false, false);
				highlightCell(pattern, caseSensitive, row, column);
			}

		} catch (PatternSyntaxException e) {
			// An invalid regular expression is logged and reported as no match.
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}

		return find;
	}

	/**
	 * 大文字と小文字の区別を行わずに逆順に文字列を検索する.
	 *
	 * @param pattern 検索文字列
	 * @return 文字列が見つかった場合、true、その他はfalseを返す。
	 */
	public boolean findBackward(final String pattern) {
		return findBackward(pattern, false);
	}

	/**
	 * 文字列を逆順に検索する.
	 *
	 * @param pattern 検索文字列
	 * @param caseSensitive 大文字と小文字の区別を行う場合は、true、その他はfalse
	 * @return 文字列が見つかった場合、true、その他はfalseを返す。
	 */
	public boolean findBackward(final String pattern, final boolean caseSensitive) {
		clearHighlights();

		if (StringUtils.isEmpty(pattern)) {
			repaint();
			return false;
		}

		boolean find = false;
		final int rowCount = getRowCount();
		final int columnCount = getColumnCount();

		try {
			int row;
			int column;
			// 選択行取得
			row = getSelectedRow();
			// Mirrors find: it starts one cell before the selection, moving left and then to the
			// end of the row above. With nothing selected it starts at the last cell, which is
			// itself checked, and it stops at (0, 0) without wrapping.
			final boolean rowSelected = (0 <= row);
			if (!rowSelected) {
				row = rowCount - 1;
			}

			// 選択列取得
			column = getSelectedColumn();
			final boolean columnSelected = (0 <= column);
			if (!columnSelected) {
				column = columnCount - 1;
			}

			if (rowSelected || columnSelected) {
				column--;
			}

			if (column < 0) {
				column = columnCount - 1;
				row--;
			}
			// 検索開始位置から逆順検索
			findLoop:
			for (; 0 <= row; row--) {
				for (; 0 <= column; ) {
					if (isColumnVisible(column)) {
						final Object o = getValueAt(row, column);

						if (isTypeSupported(o)) {
							if (isPatternMatch(pattern, o, caseSensitive, false)) {
								find = true;
								break findLoop;
							}
						}
					}
					column--;
				}
				column = columnCount - 1;
			}

			if (find) {
				changeSelection(row, column, false, false);
				highlightCell(pattern, caseSensitive, row, column);
			}

		} catch (PatternSyntaxException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
		return find;
	}

	/**
	 * 大文字と小文字の区別を行わずに文字列を検索し、一致する部分文字列を置き換える.
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 * @return 文字列が見つかった場合、true、その他はfalseを返す。
	 */
	public boolean replace(final String pattern, final String replacement) {
		// Case-insensitive, with wrap-around enabled.
		return replace(pattern, replacement, false);
	}

	/**
	 * 文字列を検索し、一致する部分文字列を置き換える.
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 * @param caseSensitive 大文字と小文字の区別を行う場合は、true、その他はfalse
	 * @return 文字列が見つかった場合、true、その他はfalseを返す。
	 */
	public boolean replace(final String pattern, final String replacement, final boolean caseSensitive) {
		return replace(pattern, replacement, caseSensitive, true);
	}

	/**
	 * 文字列を検索し、一致する部分文字列を置き換える.
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 * @param caseSensitive 大文字と小文字の区別を行う場合は、true、その他はfalse
	 * @param wrap ラップする場合は、true、その他はfalse
	 * @return 文字列が見つかった場合、true、その他はfalseを返す。
	 */
	protected boolean replace(final String pattern, final String replacement, final boolean caseSensitive,
							  final boolean wrap) {
		boolean replace = false;

		try {
			// The compound edit opens inside the try so the finally block closes it on every path,
			// including the early return and caught exceptions.
			beginCompoundEdit();

			int row;
			int column;
			// 選択行取得
			row = getSelectedRow();
			final boolean rowSelected = (0 <= row);
			if (!rowSelected) {
				row = 0;
			}

			// 選択列取得
			column = getSelectedColumn();
			final boolean columnSelected = (0 <= column);
			if (!columnSelected) {
				column = 0;
			}

			// With no selection this call only selects the first match and returns false; a later
			// call then replaces it.
			if (!(rowSelected || columnSelected)) {
				find(pattern, caseSensitive);
				return false;
			}

			// Unlike find, the scan starts at the selected cell itself, so a match selected by
			// find is the one replaced; the column must be both visible and editable.
			final int selectedRow = row;
			final int selectedColumn = column;
			final int rowCount = getRowCount();
			final int columnCount = getColumnCount();
			// 検索開始位置から順検索
			replaceLoop:
			for (; row < rowCount; row++) {
				for (; column < columnCount; ) {
					if (isColumnVisible(column) && isColumnEditable(column)) {
						final Object o = getValueAt(row, column);

						if (isTypeSupported(o)) {
							if (isPatternMatch(pattern, o, caseSensitive, false)) {
								replace = true;
								break replaceLoop;
							}
						}
					}
					column++;
				}
				column = 0;
			}

			// Matcher.replaceAll rewrites every match in the cell, so "$" and "\" in the
			// replacement act as group references and escapes; the result is stored as a String
			// even in numeric columns.
			if (replace) {
				final String str = getReplacedString(pattern, replacement,
						String.valueOf(getValueAt(row, column)), caseSensitive, false);

				setValueAt(str, row, column);

				changeSelection(row, column, false, false);

				// When the replaced cell was the selected one, the selection advances to the next
				// match; with wrap, a miss clears the selection so the second find restarts at (0,
				// 0). When the match lay further on, the replaced cell stays selected.
				if ((row == selectedRow) && (column == selectedColumn)) {
					if (wrap) {
						if (!find(pattern, caseSensitive)) {
							clearSelection();
							find(pattern, caseSensitive);
						}
					} else {
						find(pattern, caseSensitive);
					}
				}
			}
		} catch (NumberFormatException | PatternSyntaxException e) {
			// Number format and regex errors are logged, and the method returns the value replace
			// held at that point.
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		} finally {
			endCompoundEdit();
		}

		return replace;
	}

	/**
	 * 大文字と小文字の区別を行わずに文字列を逆順に検索し、一致する部分文字列を置き換える.
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 * @return 文字列が見つかった場合、true、その他はfalseを返す。
	 */
	public boolean replaceBackward(final String pattern, final String replacement) {
		// This compound edit nests with the one in the three-argument overload, and the counter
		// keeps both in one undo step.
		beginCompoundEdit();
		final boolean replace = replaceBackward(pattern, replacement, false);
		endCompoundEdit();
		return replace;
	}

	/**
	 * 文字列を逆順に検索し、一致する部分文字列を置き換える.
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 * @param caseSensitive 大文字と小文字の区別を行う場合は、true、その他はfalse
	 * @return 文字列が見つかった場合、true、その他はfalseを返す。
	 */
	public boolean replaceBackward(final String pattern, final String replacement, final boolean caseSensitive) {
		// Same flow as replace, scanning backward from the selected cell; with no selection it
		// only calls findBackward and returns false. After replacing the selected cell it always
		// wraps: if no match lies before, the selection is cleared and the search restarts from
		// the last cell.
		boolean replace = false;

		try {
			beginCompoundEdit();

			int row;
			int column;
			final int columnCount = getColumnCount();
			// 選択行取得
			row = getSelectedRow();
			final boolean rowSelected = (0 <= row);
			if (!rowSelected) {
				row = getRowCount() - 1;
			}

			// 選択列取得
			column = getSelectedColumn();
			final boolean columnSelected = (0 <= column);
			if (!columnSelected) {
				column = columnCount - 1;
			}

			if (!(rowSelected || columnSelected)) {
				findBackward(pattern, caseSensitive);
				return false;
			}

			final int selectedRow = row;
			final int selectedColumn = column;
			// 検索開始位置から逆順検索
			replaceLoop:
			for (; 0 <= row; row--) {
				for (; 0 <= column; ) {
					if (isColumnVisible(column) && isColumnEditable(column)) {
						final Object o = getValueAt(row, column);

						if (isTypeSupported(o)) {
							if (isPatternMatch(pattern, o, caseSensitive, false)) {
								replace = true;
								break replaceLoop;
							}
						}
					}
					column--;
				}
				column = columnCount - 1;
			}

			if (replace) {
				final String str = getReplacedString(pattern, replacement,
						String.valueOf(getValueAt(row, column)), caseSensitive, false);

				setValueAt(str, row, column);

				changeSelection(row, column, false, false);

				if ((row == selectedRow) && (column == selectedColumn)) {
					if (!findBackward(pattern, caseSensitive)) {
						clearSelection();
						findBackward(pattern, caseSensitive);
					}
				}
			}
		} catch (NumberFormatException | PatternSyntaxException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		} finally {
			endCompoundEdit();
		}

		return replace;
	}

	/**
	 * 大文字と小文字の区別を行わずに文字列を検索し、一致する部分文字列をすべて置き換える.
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 */
	public void replaceAll(final String pattern, final String replacement) {
		replaceAll(pattern, replacement, false);
	}

	/**
	 * 文字列を検索し、一致する部分文字列をすべて置き換える.
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 * @param caseSensitive 大文字と小文字の区別を行う場合は、true、その他はfalse
	 */
	public void replaceAll(final String pattern, final String replacement, final boolean caseSensitive) {
		final int[] columns = getSelectedColumns();
		final int[] rows = getSelectedRows();

		// A selection of at most one row and one column, including none, means the whole table;
		// anything larger limits replacement to the selected cells.
		if ((columns.length <= 1) && (rows.length <= 1)) {
			replaceAllCells(pattern, replacement, caseSensitive);
		} else {
			replaceAllInSelectedCells(pattern, replacement, caseSensitive);
		}
	}

	/**
	 * すべてのセルに対して置換を行う.
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 * @param caseSensitive 大文字と小文字の区別を行う場合は、true、その他はfalse
	 */
	private void replaceAllCells(final String pattern, final String replacement,
								 final boolean caseSensitive) {
		// The selection is saved, cleared during the edits and restored afterwards; with nothing
		// selected both indices are -1 and are passed to changeSelection unchanged.
		final int selectedRow = getSelectedRow();
		final int selectedColumn = getSelectedColumn();

		clearSelection();

		beginCompoundEdit();

		int row = 0;
		int column = 0;
		// 先頭から順検索
		final int rowCount = getRowCount();
		final int columnCount = getColumnCount();

		// One loop walks every cell row by row, moving to column 0 of the next row after the last
		// column; only visible, editable String or Number cells that match are rewritten.
		while (row < rowCount) {
			if (isColumnVisible(column) && isColumnEditable(column)) {
				final Object value = getValueAt(row, column);

				if (isTypeSupported(value)) {
					if (isPatternMatch(pattern, value, caseSensitive, false)) {
						final String str = getReplacedString(pattern, replacement,
								String.valueOf(value), caseSensitive, false);

						setValueAt(str, row, column);
					}
				}
			}
			column++;

			if (columnCount <= column) {
				column = 0;
				row++;
			}
		}

		endCompoundEdit();

		changeSelection(selectedRow, selectedColumn, false, false);
	}

	/**
	 * 選択されたセルに対して置換を行う.
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 * @param caseSensitive 大文字と小文字の区別を行う場合は、true、その他はfalse
	 */
	private void replaceAllInSelectedCells(final String pattern, final String replacement, final boolean caseSensitive) {
		final int[] columnSelected = getSelectedColumns();

		if (columnSelected.length == 0) {
			return;
		}

		final int[] rowSelected = getSelectedRows();

		if (rowSelected.length == 0) {
			return;
		}

		clearSelection();

		beginCompoundEdit();

		// Every pairing of a selected row with a selected column is visited, so rows {1, 3} and
		// columns {0, 2} give four cells.
		for (final int row : rowSelected) { // 選択された行を順検索
			for (final int column : columnSelected) {  // 選択された列を順検索
				if (isColumnVisible(column) && isColumnEditable(column)) {
					final Object value = getValueAt(row, column);

					if (isTypeSupported(value)) {
						if (isPatternMatch(pattern, value, caseSensitive, false)) {
							final String str = getReplacedString(pattern, replacement,
									String.valueOf(value), caseSensitive, false);

							setValueAt(str, row, column);
						}
					}
				}
			}
		}

		endCompoundEdit();

		// The selection returns as one rectangle from the first to the last selected row and
		// column, filling any gaps of the earlier selection.
		setColumnSelectionInterval(columnSelected[0], columnSelected[columnSelected.length - 1]);
		setRowSelectionInterval(rowSelected[0], rowSelected[rowSelected.length - 1]);
	}

	/**
	 * カット処理.
	 * 選択された範囲をクリップボードに転送するとともに、選択範囲を削除.
	 */
	public void cut() {
		doCopy(true);
	}

	/**
	 * 選択されたコピー処理.
	 */
	public void copy() {
		doCopy(false);
	}

	/**
	 * 貼り付け処理.
	 */
	public void paste() {
		try {
			beginCompoundEdit();
			final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The clipboard must hold text; any failure here, including non-text content, reaches
			// the catch-all below before any cell changes.
			final String dstString = (String) cb.getContents(this).getTransferData(DataFlavor.stringFlavor);
			final String[][] value = splitCopiedStrings(dstString);

			int endRow;
			int endColumn;
			final int valueRow = value.length;
			// The first pasted line sets the block width; later lines may hold a different number
			// of fields.
			final int valueColumn = value[0].length;
			final int selectedRow = getSelectedRow();
			final int selectedColumn = getSelectedColumn();

			// A paste needs an anchor cell; this exception is caught below, and the finally block
			// still closes the compound edit.
			if ((selectedRow == -1) || (selectedColumn == -1)) {
				throw new RuntimeException();
			}

			// 編集できない行数の場合編集させない
			for (int row = selectedRow; row < selectedRow + valueRow; row++) {
				// In this class isRowEditable always returns true; an override returning false for
				// any target row cancels the whole paste.
				if (!isRowEditable(row)) {
					return;
				}
			}

			int maxColumn = 0;

			// Only visible, editable selected columns count toward the width available for tiling.
			final int[] selectedColumns = getSelectedColumns();
			if (selectedColumns != null) {
				for (final int column : selectedColumns) {
					if (isColumnVisible(column) && isColumnEditable(column)) {
						maxColumn++;
					}
				}
			}

			// 選択範囲のコピーの可能性
			if (valueRow <= getSelectedRowCount() && valueColumn <= maxColumn) {
				// A block that fits inside the selection is tiled in whole copies. A 2 × 1 block
				// over 5 selected rows and 3 editable columns gives endRow = selectedRow + 3 (two
				// copies down) and endColumn = 3 (three copies across). endColumn is a count of
				// columns to fill, not an index.
				maxColumn = maxColumn / valueColumn;
				endRow = selectedRow + (getSelectedRowCount() / valueRow * valueRow) - 1;
				endColumn = maxColumn * valueColumn;
			} else {
				// Otherwise the block is pasted once, cut off at the last table row; pasteValues
				// bounds the columns.
				endRow = Math.min(selectedRow + valueRow - 1, getRowCount() - 1);
				endColumn = valueColumn;
			}

			// pasteValues returns the last column it wrote, or less than 0 when it wrote none; the
			// new selection runs from the anchor to that column and to endRow.
			int lastColumn = pasteValues(value, selectedRow, selectedColumn, endRow, endColumn);

			if (lastColumn < 0) {
				lastColumn = 0;
			}

			setRowSelectionInterval(selectedRow, endRow);
			setColumnSelectionInterval(selectedColumn, lastColumn);

		} catch (final Exception e) {
			// Every failure, from clipboard access to a missing anchor, ends here.
			e.printStackTrace();
		} finally {
			endCompoundEdit();
		}
	}

	/**
	 * クリア処理.
	 */
	public void clear() {
		// Selected visible, editable cells in editable rows are set to null in one undo step, and
		// the selection is restored as one rectangle from the first to the last row and column.
		final int[] rows = getSelectedRows();
		final int[] columns = getSelectedColumns();

		clearSelection();

		beginCompoundEdit();

		LOGGER.finest("start doClear");

		final int rowLength = rows.length;
		final int columnLength = columns.length;
		for (int row = 0; row < rowLength; row++) {
			if (isRowEditable(rows[row])) {
				for (int column : columns) {
					if (isColumnVisible(column) && isColumnEditable(column)) {
						setValueAt(EMPTY_CELL_DATA, rows[row], column);
					}
				}
			}
		}
		LOGGER.finest("end doClear");

		endCompoundEdit();

		// 選択範囲を戻す
		if (0 < rowLength && 0 < columnLength) {
			setRowSelectionInterval(rows[0], rows[rowLength - 1]);
			setColumnSelectionInterval(columns[0], columns[columnLength - 1]);
		}
	}

	/**
	 * undo処理.
	 */
	public void undo() {

		if (!undoManager.canUndo()) {
			return;
		}

		// Cancelling an open editor discards its pending value, so it is not committed over the
		// cells the undo restores.
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}

		try {
			undoManager.undo();
		} catch (final CannotUndoException e) {
			// Failures are logged instead of propagating to the key binding that called this.
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * redo処理.
	 */
	public void redo() {

		if (!undoManager.canRedo()) {
			return;
		}

		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}

		try {
			undoManager.redo();
		} catch (final CannotRedoException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * 編集履歴初期化.
	 */
	public void clearHistory() {
		// Removes every stored edit, so neither undo nor redo can reach changes made before this
		// call.
		undoManager.discardAllEdits();
	}

	/**
	 * repeat処理.
	 */
	public void repeat() {
		// Fills the selected rows column by column, returning without change if a row is not
		// editable or nothing is selected. Each visible, editable column first tries a repeating
		// group of values, then a constant numeric step, and finally copies the first value down.
		final int[] rows = getSelectedRows();

		for (final int row : rows) {
			if (!isRowEditable(row)) {
				return;
			}
		}

		final int[] selectedRows = getSelectedRows();
		if (selectedRows.length <= 0) {
			return;
		}
		final int firstRow = selectedRows[0];
		final int lastRow = selectedRows[selectedRows.length - 1];

		final int[] selectedColumns = getSelectedColumns();

		clearSelection();

		beginCompoundEdit();

		for (final int column : selectedColumns) {
			if (isColumnVisible(column) && isColumnEditable(column)) {
				boolean completed = repeatPattern(firstRow, lastRow, column);

				if (!completed) {
					// String columns look for a number inside the text; other column classes are
					// read as Number values.
					if (isStringClass(getColumnClass(column))) {
						completed = incrementNumbers(firstRow, lastRow, column);
					} else {
						completed = extendNumericSeries(firstRow, lastRow, column);
					}
				}

				if (!completed) {
					// Fallback: the first row's value is pasted as a 1 × 1 block down to lastRow.
					final Object[][] data = new Object[1][1];
					data[0][0] = getValueAt(firstRow, column);
					pasteValues(data, firstRow, column, lastRow, 1);
				}
			}
		}

		endCompoundEdit();

		// 選択範囲を戻す
		final int rowLength = selectedRows.length;
		// The selection is restored as one rectangle only when at least one column was selected.
		final int columnLength = selectedColumns.length;
		if (0 < columnLength) {
			setRowSelectionInterval(selectedRows[0], selectedRows[rowLength - 1]);
			setColumnSelectionInterval(selectedColumns[0], selectedColumns[columnLength - 1]);
		}
	}

	/**
	 * コピー処理.
	 *
	 * @param isCut カット処理か否か
	 */
	protected void doCopy(final boolean isCut) {
		// Copies the selection as tab-separated text, one line per row ending in "\n"; with isCut
		// the copied cells are also set to null in the same undo step.
		final int columnSelectedSize = getSelectedColumnCount();
		final int rowSelectedSize = getSelectedRowCount();

		if (columnSelectedSize == 0 || rowSelectedSize == 0) {
			return;
		}

		final int[] rows = getSelectedRows();
		final int[] columns = getSelectedColumns();
		final int rowLength = rows.length;
		final int columnLength = columns.length;
		// Rows must be contiguous: with rows {1, 2, 4} the count is 3 but last minus first is also
		// 3, not 2, so an error dialog is shown and nothing is copied. Columns follow the same
		// rule below.
		if (rowSelectedSize - 1 != (rows[rowLength - 1] - rows[0]) || rowSelectedSize != rowLength) {
			JOptionPane.showMessageDialog(null, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (columnSelectedSize - 1 != (columns[columnLength - 1] - columns[0]) || columnSelectedSize != columnLength) {
			JOptionPane.showMessageDialog(null, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE);
			return;
		}

		clearSelection();

		beginCompoundEdit();

		final StringBuilder builder = new StringBuilder();
		for (int r = 0; r < rowSelectedSize; r++) {
			for (int c = 0; c < columnSelectedSize; c++) {
				// Zero-width columns are left out along with their separator; when cutting,
				// non-editable columns are left out too. Values other than String or Number
				// contribute an empty field.
				if (isColumnVisible(columns[c]) && (!isCut || isColumnEditable(columns[c]))) {
					final Object value = getValueAt(rows[r], columns[c]);

					if (isTypeSupported(value)) {
						builder.append(value);
					}

					if (c < columnSelectedSize - 1) {
						builder.append("\t");
					}
					// カットの場合内容を消す
					if (isCut) {
						setValueAt(EMPTY_CELL_DATA, rows[r], columns[c]);
					}
				}
			}
			builder.append("\n");
		}

		endCompoundEdit();

		// クリップボードに転送
		final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Every double quote is removed from the copied text; the StringSelection serves as both
		// clipboard content and owner.
		final StringSelection stsel = new StringSelection(builder.toString().replaceAll("\"", ""));
		cb.setContents(stsel, stsel);

		// 選択範囲を戻す
		setRowSelectionInterval(rows[0], rows[rowLength - 1]);
		setColumnSelectionInterval(columns[0], columns[columnLength - 1]);
	}

	/**
	 * クリップボードのコンテンツ分離
	 *
	 * @param srcString クリップボードコンテンツ
	 * @return 分離済みコンテンツ
	 */
	protected String[][] splitCopiedStrings(final String srcString) {
		final String newline = "\n";
		String dst = srcString;
		// On Unix every CRLF or lone CR is turned into LF before lines are split.
		if (SystemUtils.IS_OS_UNIX) {
			dst = dst.replaceAll("\r\n?", newline);
		}
		// One trailing newline is dropped, so text from doCopy yields no empty last row: "a\tb\n"
		// becomes one row of two fields.
		if (dst.endsWith(newline)) {
			dst = dst.substring(0, dst.length() - 1);
		}
		final String tab = "\t";
		// The -1 limit keeps trailing empty strings, so "a\t" yields two fields, the second empty,
		// and an empty input yields one row holding one empty field.
		final String[] lines = dst.split(newline, -1);
		// Each row is then replaced by its own split, so rows may differ in length.
		final String[][] value = new String[lines.length][lines[0].split(tab, -1).length];
		final int l = lines.length;
		for (int i = 0; i < l; i++) {
			value[i] = lines[i].split(tab, -1);
		}
		return value;
	}

	/**
	 * pasteする値設定.
	 *
	 * @param values       値の二次配列
	 * @param startRow     開始行
	 * @param startColumn  開始列
	 * @param endRow       最終行
	 * @param valueColumns 貼り付け列数
	 * @return 最終編集列インデックス
	 */
	private int pasteValues(final Object[][] values, final int startRow, int startColumn, final int endRow, final int valueColumns) {
		// Writes values as a block from (startRow, startColumn), repeating it downward until
		// endRow, then moving right by the width just used and starting again at startRow, until
		// valueColumns columns are filled. Zero-width or non-editable columns are stepped over
		// without consuming a value.
		clearSelection();

		int row = startRow;
		int column = startColumn;
		int endColumn = 0;
		int repeatCount = 0;

		// 最終列取得
		final int maxColumn = getColumnCount();

		final int valueRow = values.length;
		final int valueColumn = values[0].length;

		// 最終行を超えないまで
		while (row <= endRow && repeatCount * valueColumn < valueColumns) {
			for (int i = 0; i < valueRow && row + i <= endRow; i++) {
				endColumn = 0;
				for (int j = 0; j < valueColumn; j++) {
					// 編集できない列は飛ばす
					while ((column + endColumn < maxColumn)
							&& (!isColumnVisible(column + endColumn) || !isColumnEditable(column + endColumn))) {
						// endColumn is the offset from column; it also advances past columns that
						// cannot take a value.
						endColumn++;
					}

					// Writes stop at the last table column; values beyond it are dropped.
					if (row + i <= endRow && endColumn <= valueColumns && column + endColumn < maxColumn) {
						// 値設定
						setValueAt(values[i][j], row + i, column + endColumn);

						endColumn++;
					}
				}
			}

			// While the next copy would start at or before endRow, the block moves down in the
			// same columns; that copy may be cut short by the row bound in the loop above.
			if (row + valueRow <= endRow) {
				// 最終行を超えないのであれば列はそのまま
				row += valueRow;
				column = startColumn;
			} else {
				// コンテンツ行数分
				repeatCount++;
				// Otherwise the block moves right by the columns consumed in the last pass,
				// skipped ones included, and restarts at startRow.
				column += endColumn;
				startColumn = column;
				row = startRow;
			}
		}

		// column ends one past the last column written. Example: a one-row block of two values,
		// startColumn 0, one target row and valueColumns 4 writes columns 0 and 1, then 2 and 3;
		// repeatCount reaches 2, 2 × 2 is not below 4, and 3 is returned.
		return column - 1;
	}

	/**
	 * 値の境界まで選択位置を移動する.
	 *
	 * @param searchType 移動方向
	 * @param extend 選択範囲を拡張する場合はtrue
	 */
	protected void doSearchNext(final SearchDirection searchType, final boolean extend) {
		// 選択時のリード位置取得
		final int leadRow = getSelectionModel().getLeadSelectionIndex();
		// Moves or extends the selection from the lead cell, along its row or column, to the edge
		// of the current run of filled or empty cells; nothing happens without a lead cell.
		final int leadColumn = getColumnModel().getSelectionModel().getLeadSelectionIndex();
		if (leadRow < 0 || leadColumn < 0) {
			return;
		}
		boolean border = false;
		// 行列初期値設定
		int targetRow = leadRow;
		int targetColumn = leadColumn;
		int moveRow = leadRow;
		int moveColumn = leadColumn;
		switch (searchType) {
			// Upward, a filled cell stops at the last filled cell before a gap; a filled cell at
			// the top of its run skips the gap to the next filled cell; an empty cell lands on the
			// first filled cell above. With rows 0 to 5 holding a, "", "", b, c, d, row 5 stops at
			// 3, and row 3 jumps to 0.
			case UP: // 上方向
				// 先頭行取得
				moveRow = 0;
				// i行目とi-1行目で空かどうかが変わる位置を探す
				for (targetRow = leadRow; moveRow <= targetRow - 1; targetRow--) {
					// 境界線の場合
					if (isEmptyCell(targetRow, leadColumn) != isEmptyCell(targetRow - 1, leadColumn)) {
						// 選択位置が変わらない位置の場合、移動しない
						if (targetRow == leadRow && !isEmptyCell(targetRow, leadColumn)) {
							continue;
						}
						targetRow = !isEmptyCell(targetRow, leadColumn) ? targetRow : targetRow - 1;
						border = true;
						break;
					}
				}
				break;
			// Same rules downward, with the last row as the fallback.
			case DOWN: // 下方向
				// 最終行取得
				moveRow = getRowCount() - 1;
				// i行目とi+1行目で空かどうかが変わる位置を探す
				for (targetRow = leadRow; targetRow + 1 <= moveRow; targetRow++) {
					// 境界線の場合
					if (isEmptyCell(targetRow, leadColumn) != isEmptyCell(targetRow + 1, leadColumn)) {
						// 選択位置が変わらない位置の場合、移動しない
						if (targetRow == leadRow && !isEmptyCell(targetRow, leadColumn)) {
							continue;
						}
						targetRow = !isEmptyCell(targetRow, leadColumn) ? targetRow : targetRow + 1;
						border = true;
						break;
					}
				}
				break;
			case LEFT: // 左方向
				// 最初表示列取得
				moveColumn = 0;
				// The fallback is the first visible column, searching no further than the lead
				// column.
				while (!isColumnVisible(moveColumn)) {
					moveColumn++;

					if (moveColumn == leadColumn) {
						break;
					}
				}
				// i列目と左隣の表示列で空かどうかが変わる位置を探す
				for (targetColumn = leadColumn; moveColumn <= targetColumn - 1; targetColumn--) {
					// 表示されている列のみ判断
					if (isColumnVisible(targetColumn)) {
						// Compares with the nearest visible column to the left; if there is none,
						// prevColumn becomes targetColumn itself, so no edge is seen there.
						int prevColumn = targetColumn - 1;
						while (!isColumnVisible(prevColumn)) {
							prevColumn--;
							if (prevColumn < 0) {
								// 選択列移動中止
								prevColumn = targetColumn;
								break;
							}
						}
						// 境界線の場合
						if (isEmptyCell(leadRow, targetColumn) != isEmptyCell(leadRow, prevColumn)) {
							// 選択位置が変わらない位置の場合、移動しない
							if (targetColumn == leadColumn && !isEmptyCell(leadRow, targetColumn)) {
								continue;
							}

							targetColumn = !isEmptyCell(leadRow, targetColumn) ? targetColumn : prevColumn;
							border = true;
							break;
						}
					}
				}
				break;
			case RIGHT: // 右方向
				// 最終表示列取得
				moveColumn = getColumnCount() - 1;
				// The fallback is the last visible column; the search stops at column 0 even if
				// that column is hidden.
				while (!isColumnVisible(moveColumn) && --moveColumn != 0) {
					// 処理なし
				}
				// i列目と右隣の表示列で空かどうかが変わる位置を探す
				for (targetColumn = leadColumn; targetColumn + 1 <= moveColumn; targetColumn++) {
					// 表示されている列のみ判断
					if (isColumnVisible(targetColumn)) {
						// Compares with the nearest visible column to the right; if none remains,
						// nextColumn is targetColumn itself and no edge is seen.
						int nextColumn = targetColumn + 1;
						while (!isColumnVisible(nextColumn)) {
							nextColumn++;
							if (nextColumn >= getColumnCount()) {
								// 選択列移動中止
								nextColumn = targetColumn;
								break;
							}
						}
						// 境界線の場合
						if (isEmptyCell(leadRow, targetColumn) != isEmptyCell(leadRow, nextColumn)) {
							// 選択位置が変わらない位置の場合、移動しない
							if (targetColumn == leadColumn && !isEmptyCell(leadRow, targetColumn)) {
								continue;
							}

							targetColumn = !isEmptyCell(leadRow, targetColumn) ? targetColumn : nextColumn;
							border = true;
							break;
						}
					}
				}
				break;
			default:
				break;
		}
		// 選択調整
		if (border) {
			// With extend the target cell extends the selection from its anchor instead of
			// replacing it.
			changeSelection(targetRow, targetColumn, false, extend);
		} else { // 境界が無い場合は端の行/列に移動
			// No edge was found, so the selection goes to the first or last row or visible column.
			// When extend is true the selection is extended there instead of moved.
			changeSelection(moveRow, moveColumn, false, extend);
		}
	}

	/**
	 * セルが空かどうかを判断する。
	 * nullだけでなく空文字の場合も空と判断する。
	 *
	 * @param row    行番号
	 * @param column 列番号
	 * @return true:空の場合、false:以外
	 */
	protected boolean isEmptyCell(int row, int column) {
		final Object o = getValueAt(row, column);
		// A value whose text form is empty also counts as empty, so "" and null behave alike for
		// edge jumps.
		return (o == null) || StringUtils.isEmpty(String.valueOf(o));
	}

	/**
	 * 表示中の並びのデータでモデルのデータを置き換える。
	 */
	private void syncModelFromView() {
		// Rewrites the model with every cell read in view coordinates and column identifiers in
		// the displayed column order, so the model's data and column order match what is shown;
		// callers rely on this to apply view-based indices directly to the model.
		final int rowCount = getRowCount();
		final int columnCount = getColumnCount();
		final Object[][] data = new Object[rowCount][columnCount];
		final Object[] columnNames = new Object[columnCount];
		final UndoableTableModel tableModel = (UndoableTableModel) getModel();

		for (int c = 0; c < columnCount; c++) {
			columnNames[c] = tableModel.getColumnIdentifier(convertColumnIndexToModel(c));
			for (int r = 0; r < rowCount; r++) {
				data[r][c] = getValueAt(r, c);
			}
		}

		tableModel.setDataVector(data, columnNames);
	}

	/**
	 * 複合編集開始.
	 */
	protected void beginCompoundEdit() {
		// Only the outermost call opens a compound edit in the undo manager; nested calls only
		// raise the counter. Example: deleteRow() raises it to 1, deleteRow(int, int) to 2 and
		// back to 1, and the final end returns it to 0 and closes one undo step.
		if (compoundEditCount <= 0) {
			undoManager.beginCompoundEdit();
		}
		compoundEditCount++;
	}

	/**
	 * 複合編集終了.
	 */
	protected void endCompoundEdit() {
		compoundEditCount--;
		// The counter is clamped at 0, so an unmatched end does not go negative; each such call
		// still asks the undo manager to end a compound edit.
		if (compoundEditCount <= 0) {
			undoManager.endCompoundEdit();
			compoundEditCount = 0;
		}
	}

	/**
	 * パターンマッチ.
	 *
	 * @param pattern パターン
	 * @param instance パターン対象オブジェクト
	 * @param caseSensitive 大文字、小文字区別
	 * @param wholeMatch 全体一致で判断する場合はtrue、部分一致の場合はfalse
	 * @return マッチしたかどうか
	 */
	protected boolean isPatternMatch(final String pattern, final Object instance,
									 final boolean caseSensitive, final boolean wholeMatch) {
		// The pattern is compiled on every call as a regular expression, not plain text, and an
		// invalid one throws PatternSyntaxException to the caller; CASE_INSENSITIVE alone folds
		// only US-ASCII letters.
		Pattern p;
		if (caseSensitive) {
			p = Pattern.compile(pattern);
		} else {
			p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		}
		// Numbers are matched on their toString text, so a Double 1.0 is searched as "1.0".
		final Matcher m = p.matcher(String.valueOf(instance));
		return wholeMatch ? m.matches() : m.find();
	}

	/**
	 * 置換した値取得
	 *
	 * @param pattern 検索文字列
	 * @param replacement 置換文字列
	 * @param instance 元オブジェクト文字列
	 * @param caseSensitive 大文字、小文字区別
	 * @param wholeMatch 全体一致で判断する場合はtrue、部分一致の場合はfalse
	 * @return 置換済み文字列
	 */
	protected String getReplacedString(final String pattern, final String replacement, final String instance,
									   final boolean caseSensitive, final boolean wholeMatch) {
		Pattern p;
		if (caseSensitive) {
			p = Pattern.compile(pattern);
		} else {
			p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		}
		final Matcher m = p.matcher(instance);
		// With wholeMatch false, find() detects any occurrence and replaceAll replaces every one;
		// without a match the text comes back unchanged.
		return (wholeMatch ? m.matches() : m.find()) ? m.replaceAll(replacement) : instance;
	}

	/**
	 * cellにパターンを指定範囲分貼る.
	 *
	 * @param beginRow 開始行位置
	 * @param endRow 終了行位置
	 * @param column 列位置
	 * @return 成功の場合、true
	 */
	private boolean repeatPattern(final int beginRow, final int endRow, final int column) {
		// Looks for a group of values repeating from the start of the range and, when found, tiles
		// it over the whole range.
		boolean complete = false;

		final List<Object> values = new ArrayList<>();
		for (int i = beginRow; i <= endRow; i++) {
			values.add(getValueAt(i, column));
		}
		final List<Object> group = new ArrayList<>();
		// At step i the group holds the first i values; the loop stops at the first null or when i
		// plus the group size reaches the range length. A group of two or more is taken once the
		// next window of its size contains all its values; containsAll ignores order. Example: A,
		// B, A, B, null, null matches at step 2 with [A, B], and the range becomes A, B, A, B, A,
		// B.
		for (int i = 0; i + group.size() < values.size() && values.get(i) != null; i++) {
			final List<Object> target = values.subList(i, i + group.size());
			if (1 < group.size() && target.containsAll(group)) {
				complete = true;
				break;
			}

			group.add(values.get(i));
		}

		if (complete) {
			final Object[][] value = new Object[group.size()][1];
			for (int i = 0, l = value.length; i < l; i++) {
				value[i][0] = group.get(i);
			}
			// The group is pasted as a one-column block repeated down to endRow; the last copy may
			// be cut short.
			pasteValues(value, beginRow, column, endRow, 1);
		}
		return complete;
	}

	/**
	 * cellに数値を増加設定
	 *
	 * @param beginRow 開始行位置
	 * @param endRow 終了行位置
	 * @param column 列位置
	 * @return 成功の場合、true
	 */
	private boolean incrementNumbers(final int beginRow, final int endRow, final int column) {
		// Uses the first three cells as seeds, read from beginRow to beginRow + 2 regardless of
		// endRow, so all three must exist in the table and be non-null Strings.
		if (column < 0 || getColumnCount() <= column) {
			return false;
		}

		int rowCount = getRowCount();
		if (beginRow < 0 || endRow < 0 || rowCount <= beginRow + 2 || rowCount <= endRow) {
			return false;
		}

		boolean complete = false;

		final String o0 = (String) getValueAt(beginRow, column);
		final String o1 = (String) getValueAt(beginRow + 1, column);
		final String o2 = (String) getValueAt(beginRow + 2, column);

		String numStr0 = null;
		String numStr1 = null;
		String numStr2 = null;
		String baseStrings;

		// The lazy prefix and digit-free suffix make group 2 the last run of digits: "A10B" splits
		// into "A", "10" and "B", and "a1b22" into "a1b", "22" and "".
		final String regex = "(.*?)([0-9]+)([^0-9]*)";
		Matcher matcher0 = null;
		if (o0 == null || o1 == null || o2 == null) {
			return false;
		}

		final Pattern p = Pattern.compile(regex);
		matcher0 = p.matcher(o0);

		final Matcher matcher1;
		final Matcher matcher2;

		if (matcher0.matches()) {
			numStr0 = matcher0.group(2);

			// The second and third seeds must have exactly the same prefix and suffix;
			// Pattern.quote makes them match literally.
			baseStrings = "(" + Pattern.quote(matcher0.group(1)) + ")"
					+ "([0-9]+)"
					+ "(" + Pattern.quote(matcher0.group(3)) + ")";

			matcher1 = Pattern.compile(baseStrings).matcher(o1);
			if (matcher1.matches()) {
				numStr1 = matcher1.group(2);
			}

			matcher2 = Pattern.compile(baseStrings).matcher(o2);
			if (matcher2.matches()) {
				numStr2 = matcher2.group(2);
			}
		}

		if (numStr0 == null || numStr1 == null || numStr2 == null) {
			return false;
		}

		// The step must be the same between each pair of seeds. Example: "item01", "item03",
		// "item05" give step 2 and become "item1", "item3", "item5", "item7" and so on, since
		// BigInteger drops leading zeros; BigInteger also keeps long digit runs from overflowing.
		final BigInteger stepValue = new BigInteger(numStr1).subtract(new BigInteger(numStr0));
		if (stepValue.equals(new BigInteger(numStr2).subtract(new BigInteger(numStr1)))) {
			BigInteger intValue = new BigInteger(numStr0);

			for (int row = beginRow; row <= endRow; row++) {
				setValueAt(matcher0.group(1) + intValue + matcher0.group(3), row, column);
				intValue = intValue.add(stepValue);
			}

			complete = true;
		}

		return complete;
	}

	/**
	 * cellに数字系列を伸ばす.
	 *
	 * @param beginRow 開始行位置
	 * @param endRow 終了行位置
	 * @param column 列位置
	 * @return 成功の場合、true
	 */
	private boolean extendNumericSeries(final int beginRow, final int endRow, final int column) {
		boolean complete = false;

		if (getRowCount() <= beginRow + 2) {
			return false;
		}

		final Number numBase = (Number) getValueAt(beginRow, column);
		final Number numAdd1 = (Number) getValueAt(beginRow + 1, column);
		final Number numAdd2 = (Number) getValueAt(beginRow + 2, column);

		if (numBase == null || numAdd1 == null || numAdd2 == null) {
			return false;
		}

		// Converting through the numbers' text avoids binary rounding: Double values 0.1, 0.2 and
		// 0.3 become exact decimals with equal steps of 0.1. BigDecimal.equals also compares
		// scale, so differences of 0.5 and 0.50 are not equal.
		BigDecimal bd0 = new BigDecimal(String.valueOf(numBase));
		final BigDecimal bd1 = new BigDecimal(String.valueOf(numAdd1));
		final BigDecimal bd2 = new BigDecimal(String.valueOf(numAdd2));

		// 差がbigDecimal同士なのでequalsで一致判断
		final BigDecimal subValue = bd1.subtract(bd0);
		if (subValue.equals(bd2.subtract(bd1))) {
			for (int row = beginRow; row <= endRow; row++) {
				// Cells receive BigDecimal values, not the original Number subclass.
				setValueAt(bd0, row, column);
				bd0 = bd0.add(subValue);
			}
			complete = true;
		}

		return complete;
	}

	/**
	 * リピートできるかどうか.
	 *
	 * @return repeat可能か
	 */
	public boolean isRepeatable() {
		// Repeatable means at most one selected column and two or more selected rows; repeat
		// itself does not consult this.
		if (1 < getSelectedColumnCount()) {
			return false;
		}
		return getSelectedRowCount() >= 2;
	}

	/**
	 * 選択列のセルの文字列を指定記号で分離する
	 *
	 * @param separator セパレータ記号
	 */
	public void split(final String separator) {
		// 選択されている列
		final int column = getSelectedColumn();
		// getSelectedColumn gives the lowest selected column index.
		if (column == -1) {
			return;
		}

		split(column, separator);
	}

	/**
	 * セルの文字列を指定記号で分離する
	 *
	 * @param column 列位置
	 * @param separator セパレータ記号
	 */
	public void split(final int column, final String separator) {
		if (!isStringClass(getColumnClass(column))) {
			return;
		}

		// 文字列を分離する
		final int rows = getRowCount();
		final String[][] value = new String[rows][];
		int size = 0;
		for (int i = 0; i < rows; i++) {
			final String s = (String) getValueAt(i, column);
			// splitByWholeSeparator returns null for a null cell, which stays null in value; size
			// tracks the largest number of pieces in any row.
			value[i] = StringUtils.splitByWholeSeparator(s, separator);
			if (value[i] != null && size < value[i].length) {
				size = value[i].length;
			}
		}

		// 分離数が1以下の場合は何もしない
		if (size <= 1) {
			// Example: with "," and cells "a,b" and "c,d,e", size is 3; if no cell splits into two
			// or more pieces, nothing is inserted.
			return;
		}

		final String[] headers = new String[size];
		for (int i = 0, l = headers.length; i < l; i++) {
			headers[i] = "";
		}

		beginCompoundEdit();
		// size columns with empty headers go after the source column, which keeps its original
		// text.
		insertColumns(column + 1, headers, value);
		endCompoundEdit();
	}

	/**
	 * 行の高さを取得する.
	 *
	 * @return 全行高情報
	 */
	private int[] getRowHeights() {
		final int[] rowHeights = new int[getRowCount()];
		for (int i = 0, l = rowHeights.length; i < l; i++) {
			rowHeights[i] = getRowHeight(i);
		}
		return rowHeights;
	}

	/**
	 * 列の幅を取得.
	 *
	 * @return 全列幅情報
	 */
	private int[] getColumnWidths() {
		// Rendered widths are captured, and the restore methods apply them as preferred widths.
		final int[] columnWidths = new int[getColumnCount()];
		final TableColumnModel columnModel = getColumnModel();

		final int length = columnWidths.length;
		for (int i = 0; i < length; i++) {
			columnWidths[i] = columnModel.getColumn(i).getWidth();
		}
		return columnWidths;
	}

	/**
	 * 行の高さ設定.
	 *
	 * @param rowHeights 全行高情報
	 */
	private void restoreRowHeights(final int[] rowHeights) {
		// Used after column inserts and deletes, which leave the row count unchanged, so heights
		// map one to one.
		final int length = rowHeights.length;
		for (int i = 0; i < length; i++) {
			setRowHeight(i, rowHeights[i]);
		}
	}

	/**
	 * 列の幅設定.
	 *
	 * @param columnWidths 全列幅情報
	 */
	private void restoreColumnWidths(final int[] columnWidths) {
		// Used after row operations, which leave the column count unchanged.
		final TableColumnModel columnModel = getColumnModel();

		final int length = columnWidths.length;
		for (int i = 0; i < length; i++) {
			columnModel.getColumn(i).setPreferredWidth(columnWidths[i]);
		}
	}

	/**
	 * 対応タイプかどうか.
	 *
	 * @param value 対応値
	 * @return true/false
	 */
	protected boolean isTypeSupported(final Object value) {
		// Only String and Number values take part in search, replace and copy; null, Boolean and
		// other types are skipped.
		return ((value instanceof String) || (value instanceof Number));
	}

	/**
	 * 型判断.
	 *
	 * @param type 型
	 * @return 文字列の場合true
	 */
	private boolean isStringClass(final Class type) {
		if (type == null) {
			return false;
		}
		return String.class.isAssignableFrom(type);
	}

	/**
	 * ハイライト表示.
	 *
	 * @param pattern 検索文字列
	 * @param caseSensitive 大文字と小文字の区別を行う場合は、true、その他はfalse
	 * @param row 行位置
	 * @param column 列位置
	 */
	protected void highlightCell(final String pattern, final boolean caseSensitive, final int row, final int column) {
		// JTable picks this renderer for the cell, normally by column class; only renderers
		// implementing IHighlightTableCellRenderer can show the highlight.
		final TableCellRenderer renderer = getCellRenderer(row, column);

		if (renderer instanceof IHighlightTableCellRenderer) {
			((IHighlightTableCellRenderer) renderer).setHighlightCell(row, column, pattern, caseSensitive);
		}
	}

	/**
	 * ハイライトクリア.
	 */
	protected void clearHighlights() {
		// Both renderers installed by init are reset, whichever one holds the current highlight.
		cellRenderer.clearHighlightCell();
		numberRenderer.clearHighlightCell();
	}

	/**
	 * 行編集判断.
	 *
	 * @param row 行インデックス
	 * @return 本機能では常にtrue
	 */
	@SuppressWarnings("static-method")
	protected boolean isRowEditable(final int row) {
		// Paste, clear and repeat consult this before writing; because it is protected, an
		// override can keep rows out of those operations.
		return true;
	}

	/**
	 * 列表示判断.
	 *
	 * @param column 列インデックス
	 * @return 列表示はtrue または false
	 */
	protected boolean isColumnVisible(final int column) {
		// A column counts as visible when its width is above 0, so a column shrunk to zero width
		// is skipped by search, copy, paste and edge jumps; out-of-range indices return false,
		// which the left and right edge scans rely on.
		final TableColumnModel columnModel = getColumnModel();

		if (0 <= column && columnModel.getColumnCount() > column) {
			return 0 < columnModel.getColumn(column).getWidth();
		}
		return false;
	}

	/**
	 * 列編集判断.
	 *
	 * @param column 列インデックス
	 * @return 列表示はtrue または false
	 */
	protected boolean isColumnEditable(final int column) {
		// Editability here equals visibility; isCellEditable is not consulted.
		return isColumnVisible(column);
	}

	/**
	 * 選択列の該当文字列の出現回数を調査.
	 */
	public void countValues() {
		// Adds a column to the right of the rightmost selected column, holding for each non-empty
		// cell of that column how many cells in it share the same text.
		int[] columns = getSelectedColumns();
		if (ArrayUtils.isEmpty(columns)) {
			return;
		}

		// 選択された列の中で一番右の列が基準
		int referenceColumn = NumberUtils.max(columns);

		// 重複しているデータ一覧を取得しておく
		Bag bags = new HashBag();
		final int rowCount = getRowCount();
		for (int row = 0; row < rowCount; row++) {
			// Non-empty values in the rightmost selected column are counted by their text.
			String str = Objects.toString(getValueAt(row, referenceColumn), null);
			// Values are compared by their toString text, so Integer 1 and String "1" count as the
			// same value.
			if (StringUtils.isEmpty(str)) {
				continue;
			}
			bags.add(str);
		}

		// 重複しているデータ数を集計
		final String[] strings = new String[getRowCount()];
		// Example: x, y, x and null give "2", "1", "2" and null; the counts are stored as Strings
		// under the header " ".
		final int length = getRowCount();
		for (int row = 0; row < length; row++) {
			String str = Objects.toString(getValueAt(row, referenceColumn), null);
			if (StringUtils.isEmpty(str)) {
				continue;
			}
			strings[row] = String.valueOf(bags.getCount(str));
		}
		insertColumn(referenceColumn + 1, " ", strings);
	}

	/**
	 * 値の境界までの移動方向.
	 */
	enum SearchDirection {
		/**
		 * Directions understood by doSearchNext; any other value leaves the selection on the lead
		 * cell.
		 */
		UP, DOWN, LEFT, RIGHT
	}
}
