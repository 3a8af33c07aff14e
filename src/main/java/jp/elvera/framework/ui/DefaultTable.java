package jp.elvera.framework.ui;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.SystemUtils;

/**
 * The application's base table. Rows and columns can be resized by dragging their borders inside
 * the body, a double click on a border fits it to its content, and rows are sorted by a
 * DefaultTableRowSorter.
 */
public class DefaultTable extends JTable {

	/** The same object as the cursor the Basic header sets, so it can be compared with !=. */
	public static final Cursor COLUMN_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	public static final Cursor ROW_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

	/** A border is hit within this many pixels of a cell edge. */
	private static final int BORDER_MARGIN = 3;

	/** When set, resizing one row gives every row the same height. */
	boolean syncAllRowsOnResize;

	/** The cursor shown away from any border. */
	Cursor defaultCursor = Cursor.getDefaultCursor();

	public DefaultTable() {
		this(null, null, null);
	}

	public DefaultTable(int numRows, int numColumns) {
		super(numRows, numColumns);
		setRowSorter(new DefaultTableRowSorter(this, getModel()));
	}

	public DefaultTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		setRowSorter(new DefaultTableRowSorter(this, getModel()));
	}

	public DefaultTable(TableModel dm) {
		this(dm, null, null);
	}

	public DefaultTable(TableModel dm, TableColumnModel cm) {
		this(dm, cm, null);
	}

	public DefaultTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
		setRowSorter(new DefaultTableRowSorter(this, getModel()));
	}

	/**
	 * Wraps the look and feel's table UI, so that the borders inside the body can be dragged.
	 */
	@Override
	public void setUI(TableUI ui) {
		if (ui instanceof BasicTableUI basic && !(ui instanceof DefaultTable$TableUI)) {
			ui = new DefaultTable$TableUI(this, basic);
		}
		super.setUI(ui);
	}

	/**
	 * The header fits a column on a double click on its border; on macOS it is also at least 28
	 * pixels high. JTable.updateUI renews the header's UI, so it is wrapped after it.
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		final JTableHeader header = getTableHeader();
		if (header == null || header.getUI() instanceof DefaultTable$TableHeaderUI) {
			return;
		}
		if (SystemUtils.IS_OS_MAC_OSX) {
			header.setUI((BasicTableHeaderUI) DefaultTable$MacTableHeaderUI.createUI(header));
		} else if (header.getUI() instanceof BasicTableHeaderUI basic) {
			header.setUI(new DefaultTable$TableHeaderUI(basic));
		}
	}

	/**
	 * Returns the row whose lower border lies at the point, or -1.
	 */
	int getResizingRow(Point p) {
		final int row = rowAtPoint(p);
		if (row == -1) {
			return -1;
		}
		final Rectangle r = getCellRect(row, 0, true);
		if (r.y + BORDER_MARGIN <= p.y && p.y < r.y + r.height - BORDER_MARGIN) {
			return -1;
		}
		// Near the upper edge the border belongs to the row above.
		return (p.y < r.y + r.height / 2) ? row - 1 : row;
	}

	/**
	 * Returns the column whose trailing border lies at the point, or -1.
	 */
	int getResizingColumn(Point p) {
		final int column = columnAtPoint(p);
		if (column == -1) {
			return -1;
		}
		final Rectangle r = getCellRect(0, column, true);
		if (r.x + BORDER_MARGIN <= p.x && p.x < r.x + r.width - BORDER_MARGIN) {
			return -1;
		}
		// Near the leading edge the border belongs to the previous column.
		final boolean leading = (p.x < r.x + r.width / 2) == getComponentOrientation().isLeftToRight();
		return leading ? column - 1 : column;
	}

	boolean canColumnResize(int column) {
		return 0 <= column && column < getColumnCount() && getColumnModel().getColumn(column).getResizable();
	}

	boolean canRowResize(int row) {
		return 0 <= row && row < getRowCount();
	}
}
