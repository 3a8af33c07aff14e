/*
 * Intercepts left-button presses on row and column borders to resize rows and columns, and
 * forwards every other event to the table's original listeners held by the TableUI. A press
 * records the mode, the index and a drag offset, drags turn the mouse position into a new size
 * using that offset, and a release applies row heights and clears the state. A double click on a
 * border sizes to content through computeRowHeight or computeColumnWidth. This applies to all
 * selected rows or columns when the border's own row or column is selected.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DefaultTable$TableUI$MouseInputHandler implements MouseInputListener {
	/**
	 * resizeActive and resizingRows together choose the branch mouseDragged takes, and every
	 * release clears both.
	 */
	private boolean resizeActive;
	private boolean resizingRows;
	/**
	 * Each release sets these indices to -1, and mouseDragged checks for a non-negative index
	 * before using one.
	 */
	private int rowResizeIndex;
	private int columnResizeIndex;
	/**
	 * Each offset is the press coordinate minus the current size, so that a drag gives size =
	 * mouse coordinate - offset.
	 */
	private int rowDragOffset;	
	private int columnDragOffset;

	/**
	 * Supplies owningTable, resizeColumn and the original listeners that unhandled events go to.
	 */
	final DefaultTable$TableUI tableUi;
	
	protected DefaultTable$TableUI$MouseInputHandler(DefaultTable$TableUI ui) {
		this.tableUi = Objects.requireNonNull(ui);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		tableUi.originalMouseListener.mouseClicked(e);
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		tableUi.originalMouseListener.mouseEntered(e);
	}
	@Override
	public void mouseExited(MouseEvent e) {
		tableUi.originalMouseListener.mouseExited(e);
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		
		JTableHeader hdr = tableUi.owningTable.getTableHeader();
		// Clears any column left from an earlier press, so the header only reports a resizing
		// column during a real drag.
		hdr.setResizingColumn(null);

		// Lets handle the resizing of JTable Rows/Columns
		Point p = e.getPoint();
		// A point may lie on both a row and a column border; the column test runs first, so a
		// column resize wins.
		int rowResizeIndex = tableUi.owningTable.getResizingRow(p);
		int columnResizeIndex = tableUi.owningTable.getResizingColumn(p);
		
		//First handle the resizing of columns.
		if (tableUi.owningTable.canColumnResize(columnResizeIndex) && SwingUtilities.isLeftMouseButton(e)) {
			
			TableColumnModel columnModel = tableUi.owningTable.getTableHeader().getColumnModel();
			// Even click counts (2, 4, ...) size the column to fit instead of starting a drag.
			if ((e.getClickCount() % 2) == 0) {
				// Handle optimal column resize here.
				if (!tableUi.owningTable.isColumnSelected(columnResizeIndex)) {
					int width = computeColumnWidth(columnResizeIndex);
					columnModel.getColumn(columnResizeIndex).setPreferredWidth(width);
				} else {
					// If the calling column is selected, we optimally resize all columns
					// for the selected column/row.
					int[] selectedColumnIndices = tableUi.owningTable.getSelectedColumns();
					for (int i : selectedColumnIndices) {
						int width = computeColumnWidth(i);
						columnModel.getColumn(i).setPreferredWidth(width);
					}
				}
			} else {
				// Normal resizing.
				resizeActive = true;
				this.columnResizeIndex = columnResizeIndex;
				// Tells the header which column is being resized.
				hdr.setResizingColumn(hdr.getColumnModel().getColumn(this.columnResizeIndex));
				if (tableUi.owningTable.getComponentOrientation().isLeftToRight()) {
					// Example: a press at x=250 on a column 100 wide gives an offset of 150, so
					// dragging to x=270 yields a width of 120. In right-to-left order, a press at
					// x=50 gives 150, and moving to x=30 yields 150-30=120.
					this.columnDragOffset = p.x - columnModel.getColumn(columnResizeIndex).getWidth();
				} else {
					this.columnDragOffset = p.x + columnModel.getColumn(columnResizeIndex).getWidth();
				}
			}
			resizingRows = false;
			resizeActive = true;
			// Returning keeps the original listener from seeing a press on a border.
			return;
		} 
		else if (tableUi.owningTable.canRowResize(rowResizeIndex) && SwingUtilities.isLeftMouseButton(e)) {
			if ((e.getClickCount() % 2) == 0) {
				// Optimal row resizing.
				// If current row is selected, resize all selected rows to optimal height.
				if (!tableUi.owningTable.isRowSelected(rowResizeIndex)) {
					tableUi.owningTable.setRowHeight(rowResizeIndex, computeRowHeight(rowResizeIndex));
				} else {
					int[] selectedRowIndices = tableUi.owningTable.getSelectedRows();
					for (int i : selectedRowIndices) {
						tableUi.owningTable.setRowHeight(i, computeRowHeight(i));
					}
				}
			} else {
				// Normal resizing.
				resizeActive = true;
				this.rowResizeIndex = rowResizeIndex;
				if (tableUi.owningTable.getComponentOrientation().isLeftToRight()) {
					// Example: a press at y=40 on a row 16 high gives an offset of 24, so dragging
					// to y=50 yields a height of 26.
					this.rowDragOffset = p.y - tableUi.owningTable.getRowHeight(rowResizeIndex);
				} else {
					this.rowDragOffset = p.y - tableUi.owningTable.getRowHeight(rowResizeIndex);
				}
			}
			resizingRows = true;
			resizeActive = true;
			return;
		}
		
		// Only presses away from a resizable border, or with another button, reach the original
		// listener.
		tableUi.originalMouseListener.mousePressed(e);
		
	}
	@Override
	public void mouseReleased(MouseEvent e) {

		// Heights are applied on release only after a row resize; a column resize needs nothing
		// more here.
		if (resizeActive && resizingRows) {
			int maxHeight = 3;
			// With exactly two clicks, the row under the release point gets the tallest rendered
			// cell height, with 3 as the floor. If the point is off every row, maxHeight stays 3.
			if (e.getClickCount() == 2) {
				Point p = e.getPoint();
				int row = tableUi.owningTable.rowAtPoint(p);
				
				if (0 <= row) {
					int column;
					int columnCount = tableUi.owningTable.getColumnCount();
					for (column = 0; column < columnCount; column++) {
						TableCellRenderer renderer = tableUi.owningTable.getCellRenderer(row, column);
						Component comp = renderer.getTableCellRendererComponent(tableUi.owningTable, tableUi.owningTable.getValueAt(row, column),
								false, false, row, column);
						int prefHeight = comp.getPreferredSize().height;
						maxHeight = Math.max(maxHeight, prefHeight);
					}
				}
			} else {
				// Otherwise it keeps the height the drag left on the resized row, at least 3.
				maxHeight = Math.max(maxHeight, tableUi.owningTable.getRowHeight(this.rowResizeIndex));
			}			
			
			// With syncAllRowsOnResize, every row gets this height. Otherwise only the selected
			// rows do, and only when the resized row is one of them.
			if (tableUi.owningTable.syncAllRowsOnResize) {
				tableUi.owningTable.setRowHeight(maxHeight);
			} else {
				// Resize all selected rows.
				if (tableUi.owningTable.isRowSelected(this.rowResizeIndex)) {
					int[] selectedRowIndices = tableUi.owningTable.getSelectedRows();
					for (int i : selectedRowIndices) {
						tableUi.owningTable.setRowHeight(i, maxHeight);
					}
				}
			}
			
		}
		
		// The state is reset on every release, whatever the mode, before the event is forwarded.
		resizeActive = false;
		rowResizeIndex = -1;
		columnResizeIndex = -1;
		resizingRows = false;
		
		tableUi.originalMouseListener.mouseReleased(e);
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		
		if (resizeActive) {
			if (!resizingRows && 0 <= this.columnResizeIndex) {
				
				int mousex = e.getX();
				
				int width;
				if (tableUi.owningTable.getComponentOrientation().isLeftToRight()) {
					width = mousex - columnDragOffset;
				} else {
					width = columnDragOffset - mousex;
				}
				
				JTableHeader hdr = tableUi.owningTable.getTableHeader();
				TableColumn resizingColumn = hdr.getColumnModel().getColumn(this.columnResizeIndex);
				// resizeColumn returns how far it shifted the view, which is nonzero only in a
				// right-to-left scroll pane. Adding that to the offset keeps the next width in
				// step with the shifted view.
				int change = tableUi.resizeColumn(resizingColumn, hdr, resizingColumn.getWidth(), width);
				this.columnDragOffset += change;
				return;
			}
			else if (resizingRows && 0 <= this.rowResizeIndex) {
				
				int mousey = e.getY();
				
				int height;
				if (tableUi.owningTable.getComponentOrientation().isLeftToRight()) {
					height = mousey - this.rowDragOffset;
				} else {
					height = mousey - this.rowDragOffset;
				}
				
				// Heights below 3 pixels are clamped to 3, the same floor the release step uses.
				int minHeight = 3;
				height = (height < minHeight) ? minHeight : height;
				tableUi.owningTable.setRowHeight(this.rowResizeIndex, height);
				return;
			}
		}
		
		
		// Drags reach the original listener only when no resize branch returned.
		tableUi.originalMouseMotionListener.mouseDragged(e);
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		int column = tableUi.owningTable.getResizingColumn(p);
		// The column border is tested before the row border, as in mousePressed. The event is
		// still forwarded after the cursor is set.
		if (tableUi.owningTable.canColumnResize(column)) {
			tableUi.owningTable.setCursor(DefaultTable.COLUMN_RESIZE_CURSOR);
		} else {
			int row = tableUi.owningTable.getResizingRow(p);
			if (tableUi.owningTable.canRowResize(row)) {
				tableUi.owningTable.setCursor(DefaultTable.ROW_RESIZE_CURSOR);
			} else {
				tableUi.owningTable.setCursor(tableUi.owningTable.defaultCursor);
			}
		}
		
		tableUi.originalMouseMotionListener.mouseMoved(e);
	}
	
	/**
	 * Renders each cell of the row as unselected and unfocused, and returns the tallest preferred
	 * height, or 0 when there are no columns.
	 */
	private int computeRowHeight(int rowIndex) {
		int maxHeight = 0;
		int columnCount = tableUi.owningTable.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			TableCellRenderer renderer = tableUi.owningTable.getCellRenderer(rowIndex, i);
			Component comp = renderer.getTableCellRendererComponent(tableUi.owningTable, tableUi.owningTable.getValueAt(rowIndex, i), false, false, rowIndex, i);
			int prefHeight = comp.getPreferredSize().height;
			maxHeight = (maxHeight < prefHeight) ? prefHeight : maxHeight;
		}
		return maxHeight;
	}
	
	/**
	 * Returns the widest of the header and every cell in the column, plus the intercell spacing
	 * that the cells lose. It renders each row, so the cost grows with the row count.
	 */
	private int computeColumnWidth(int columnIndex) {
		JTableHeader hdr = tableUi.owningTable.getTableHeader();
		TableColumn tableColumn = hdr.getColumnModel().getColumn(columnIndex);
	
		
		TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
		// Columns with no renderer of their own use the header's default renderer.
		if (headerRenderer == null) {
			headerRenderer = hdr.getDefaultRenderer();
		}
		Component hrc = headerRenderer.getTableCellRendererComponent(tableUi.owningTable, tableColumn.getHeaderValue(), false, false, 0, columnIndex);
		int width = hrc.getPreferredSize().width;
	
		int rowCount = tableUi.owningTable.getRowCount();
		int row;
		for (row = 0; row < rowCount; row++) {
			TableCellRenderer renderer = tableUi.owningTable.getCellRenderer(row, columnIndex);
			Component comp = renderer.getTableCellRendererComponent(tableUi.owningTable, tableUi.owningTable.getValueAt(row, columnIndex), false, false, row, columnIndex);
			int prefWidth = comp.getPreferredSize().width;
			width = Math.max(prefWidth, width);	
		}
	
		return width + tableUi.owningTable.getIntercellSpacing().width;
	}
}
