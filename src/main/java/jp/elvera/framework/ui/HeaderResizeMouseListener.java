/*
 * Wraps the header UI's own mouse and motion listeners so that a left-button double-click on a
 * column border, while the header shows the resize cursor, sizes that column to fit its content.
 * Every other event is passed unchanged to the wrapped listeners held by the UI. The fit width is
 * the largest preferred width from the header renderer and each row's cell renderer, plus the
 * table's intercell spacing.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class HeaderResizeMouseListener implements MouseInputListener {

	final DefaultTable$TableHeaderUI ui;

	HeaderResizeMouseListener(DefaultTable$TableHeaderUI tableHeaderUI) {
		ui = tableHeaderUI;
	}

	/**
	 * @param e
	 * @see javax.swing.event.MouseInputListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(final MouseEvent e) {
		// Resets the resizing column first; only the auto-fit path sets it again, just before the
		// width changes.
		this.ui.header.setResizingColumn(null);
		// 目的カラムのリサイズモードの場合はダブルクリックである場合、
		// サイズを自動自動的に自動調整します。
		if (!SwingUtilities.isLeftMouseButton(e) ||
		    this.ui.header.getCursor() != DefaultTable.COLUMN_RESIZE_CURSOR) {
			this.ui.mouseListener.mouseClicked(e);
			return;
		}
		// Odd click counts (1, 3, ...) do nothing here; counts 2, 4, ... run the fit.
		if (e.getClickCount() % 2 != 0) {
			return;
		}
		final JTable table = this.ui.header.getTable();
		final TableColumn leftColumn = this.findColumnAt(e.getPoint());
		// Null means the point is inside a column body rather than on a border, or is on the
		// leading edge of the first column.
		if (leftColumn == null) {
			return;
		}
		final int leftCol = this.ui.header.getColumnModel().getColumnIndex(leftColumn.getIdentifier());
		TableCellRenderer tcr = leftColumn.getHeaderRenderer();
		if (tcr == null) {
			tcr = table.getTableHeader().getDefaultRenderer();
		}
		Object oval = leftColumn.getHeaderValue();
		Component comp;
		comp = tcr.getTableCellRendererComponent(table, oval, 
				  false, false, 0, leftCol);
		// Starts from the header title's width, so the column never ends up narrower than its
		// header.
		int width = comp.getPreferredSize().width;

		for (int i = 0, rows = table.getRowCount(); i < rows; i++) {
			oval = table.getValueAt(i, leftCol);

			tcr = table.getCellRenderer(i, leftCol);
			comp = tcr.getTableCellRendererComponent(table, oval, 
					  false, false, i, leftCol);
			width = Math.max(comp.getPreferredSize().width, width);
		}
		
		// Marking the column as the resizing one before setWidth lets the table's layout treat the
		// change as a resize of that column.
		this.ui.header.setResizingColumn(leftColumn);
		leftColumn.setWidth(width + table.getIntercellSpacing().width);
	}
	/**
	 * @param e
	 * @see javax.swing.event.MouseInputListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(final MouseEvent e) {
		this.ui.mouseListener.mouseEntered(e);
	}
	/**
	 * @param e
	 * @see javax.swing.event.MouseInputListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(final MouseEvent e) {
		this.ui.mouseListener.mouseExited(e);
	}
	/**
	 * @param e
	 * @see javax.swing.event.MouseInputListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(final MouseEvent e) {
		this.ui.mouseListener.mousePressed(e);
	}
	/**
	 * @param e
	 * @see javax.swing.event.MouseInputListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(final MouseEvent e) {
		this.ui.mouseListener.mouseReleased(e);
	}
	/**
	 * @param e
	 * @see javax.swing.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(final MouseEvent e) {
		this.ui.mouseMotionListener.mouseDragged(e);
	}
	/**
	 * @param e
	 * @see javax.swing.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(final MouseEvent e) {
		this.ui.mouseMotionListener.mouseMoved(e);
	}

	private TableColumn findColumnAt(final Point point) {
		return this.findResizeColumn(point, this.ui.header.columnAtPoint(point));
	}
	/**
	 * Maps a point near a border to the column whose trailing edge that border is, or returns
	 * null.
	 */
	private TableColumn findResizeColumn(final Point point, final int column) {
		if (column == -1) {
			return null;
		}
		final Rectangle r = this.ui.header.getHeaderRect(column);
		// Shrinks the rectangle by 3 pixels per side and grows it by 1 vertically; a point still
		// inside is in the column body. Example: x=100, width 80 gives 103..176, so x=101 or x=178
		// is on a border.
		r.grow(-3, 1);
		if (r.contains(point)) {
			return null;
		}
		// With the example above, the middle is 103 + 74 / 2 = 140.
		final int midPoint = r.x + r.width / 2;
		int columnIndex;
		if (this.ui.header.getComponentOrientation().isLeftToRight()) {
			// Left to right, a point left of the middle sits on the previous column's border;
			// right to left swaps the two cases.
			columnIndex = (point.x < midPoint) ? column - 1 : column;
		} else {
			columnIndex = (point.x < midPoint) ? column : column - 1;
		}
		// The leading edge of column 0 has no column before it to resize.
		if (columnIndex == -1) {
			return null;
		}
		return this.ui.header.getColumnModel().getColumn(columnIndex);
	}

}
