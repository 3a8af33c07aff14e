/*
 * Moves or copies selected JTable rows between tables whose model is a DefaultTableModel, carrying
 * them as a two-dimensional Object array. exportAsDrag records the selected view rows and paints
 * them as a ghost on the shared DnDGlassPane, createTransferable copies those rows' values,
 * importData inserts them at the drop line, and exportDone hides the ghost and, for a move,
 * deletes the recorded source rows. selectedRows and insertRow are state shared by these calls;
 * they are cleared when a drag starts and after exportDone finishes a move.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

/**
 * テーブルトランスファーハンドラ。以下のドラッグアンドドロップを実現する。<br>
 * テーブルモデルがDefaultTableModelの場合のみ動作する。<br>
 * それ以外のテーブルモデルでは動作しない。
 * <ul>
 * <li>テーブル間移動、コピー</li>
 * </ul>
 */
public class DnDTableTransferHandler extends TransferHandler {

	/** 選択されている行インデックス */
	private int[] selectedRows;

	/** 挿入行インデックス */
	private int insertRow = -1;

	@Override
	public int getSourceActions(final JComponent c) {
		return COPY_OR_MOVE;
	}

	@Override
	public void exportAsDrag(final JComponent comp, final InputEvent e, final int action) {
		// Clears rows and insert index left over from an earlier transfer, since exportDone clears
		// them only after a move.
		resetState();
		if (e instanceof MouseEvent) {
			DnDGlassPane glassPane = DnDGlassPane.getGlassPane();
			CellRendererPane crp = glassPane.getCellRendererPane();
			JTable source = (JTable)comp;
			// The shared renderer pane is attached to the table while the ghost is painted, then
			// emptied and detached below.
			source.add(crp);
			// View indices in ascending order; createTransferable copies these rows and exportDone
			// deletes them after a move.
			selectedRows = source.getSelectedRows();
			TableModel model = source.getModel();
			BufferedImage draggedImage = null;
			// A showing table has a graphics configuration for a compatible translucent image;
			// otherwise a plain ARGB image of the same size is used.
			if (source.isShowing()) {
				draggedImage = source.getGraphicsConfiguration().createCompatibleImage(source.getWidth(), source.getHeight(),
						Transparency.TRANSLUCENT);
			} else {
				draggedImage = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
			}

			Graphics graphics = draggedImage.getGraphics();
			int totalRows = source.getRowCount();
			int totalCols = source.getColumnCount();
			// The image covers the whole table but only selected rows are painted, unselected and
			// unfocused, so the rest stays transparent.
			for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
				if (!source.isRowSelected(rowIndex)) {
					continue;
				}

				for (int colIndex = 0; colIndex < totalCols; colIndex++) {
					TableCellRenderer renderer = source.getCellRenderer(rowIndex, colIndex);
					Component component = renderer.getTableCellRendererComponent(
							source, source.getValueAt(rowIndex, colIndex), false, false, rowIndex, colIndex);
					Rectangle bounds = source.getCellRect(rowIndex, colIndex, true);
					crp.paintComponent(graphics, component, source, bounds.x, bounds.y, bounds.width, bounds.height, true);
				}
			}

			graphics.dispose();
			crp.removeAll();
			source.remove(crp);
			glassPane.setVisible(true);
			glassPane.setDraggedImage(draggedImage);
			// The table's origin in screen coordinates: a table whose top-left sits at screen
			// (100, 200) gives (100, 200); the press point within the table is stored as the mouse
			// offset.
			Point dragImageOffset = new Point();
			SwingUtilities.convertPointToScreen(dragImageOffset, source);
			glassPane.setPoint(dragImageOffset);
			glassPane.setMouseOffset(((MouseEvent)e).getPoint());
			glassPane.repaint();
		}

		super.exportAsDrag(comp, e, action);
	}

	@Override
	protected Transferable createTransferable(final JComponent comp) {

		// 選択されている行が存在しない場合
		if (ArrayUtils.isEmpty(selectedRows)) {
			return null;
		}

		// 選択された行を取得
		JTable table = (JTable)comp;
		// Row i of the array holds the values of view row selectedRows[i]; selected rows [1, 3] in
		// a 2-column table give a 2 by 2 array.
		Object[][] objects = new Object[table.getSelectedRowCount()][table.getColumnCount()];
		int totalCols = table.getColumnCount();
		int limit = selectedRows.length;
		for (int rowIndex = 0; rowIndex < limit; rowIndex++) {
			int numRow = selectedRows[rowIndex];
			for (int colIndex = 0; colIndex < totalCols; colIndex++) {
				objects[rowIndex][colIndex] = table.getValueAt(numRow, colIndex);
			}
		}
		return new Object2DArrayTransferable(objects);
	}

	@Override
	public boolean canImport(final TransferSupport support) {
		return DnDUtils.canImport(support, DnDUtils.OBJECT_2D_ARRAY_FLAVOR);
	}

	@Override
	public boolean importData(final TransferSupport support) {
		Validate.notNull(support, "support is null");

		if (!canImport(support)) {
			return false;
		}

		// ドロッピング情報取得
		JTable.DropLocation dropLoc = (JTable.DropLocation)support.getDropLocation();
		// Only drops between rows are accepted; a drop onto a row is refused.
		if (!dropLoc.isInsertRow()) {
			return false;
		}
		// Stored for exportDone on this same handler instance, which shifts the recorded source
		// rows by the inserted count.
		insertRow = dropLoc.getRow();

		JTable table = (JTable)support.getComponent();
		if (!(table.getModel() instanceof DefaultTableModel)) {
			return false;
		}
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		int startInsertRow = dropLoc.getRow();
		try {
			Object[][] transferData = (Object[][])(support.getTransferable()).
					getTransferData(DnDUtils.OBJECT_2D_ARRAY_FLAVOR);
			// Rows keep their order: dropping rows a and b at row 2 puts a at 2 and b at 3, and
			// both are added to the selection.
			for (Object[] data : transferData) {
				model.insertRow(startInsertRow, data);
				table.addRowSelectionInterval(startInsertRow, startInsertRow);
				startInsertRow++;
			}
			table.requestFocusInWindow();
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			// 例外が起きた場合はfalseを返す
			return false;
		}
	}

	@Override
	protected void exportDone(final JComponent c, final Transferable transferable, final int action) {
		// ドラッグ中の画像を非表示にする
		DnDUtils.hideGhost();

		// A copy leaves the source rows in place and skips resetState below.
		if (action != MOVE) {
			return;
		}

		JTable source = (JTable)c;
		if (source.getModel() instanceof DefaultTableModel) {
			DefaultTableModel model = (DefaultTableModel)source.getModel();
			try {
				final Object[][] values = (Object[][])transferable.
						getTransferData(DnDUtils.OBJECT_2D_ARRAY_FLAVOR);
				// 挿入行が有効ならば選択行を更新する
				if (insertRow != -1) {
					int limit = selectedRows.length;
					for (int index = 0; index < limit; index++) {
						int numRow = selectedRows[index];
						if (insertRow <= numRow) {
							// 挿入位置以降の行は挿入分ずれるため行番号を更新する
							selectedRows[index] = numRow + values.length;
						}
					}
				}
				// 選択行を後ろから削除する
				for (int index = selectedRows.length - 1; 0 <= index; index--) {
					// Deleting from the highest index down keeps the lower indices valid; each
					// view index is converted because the model may be sorted differently.
					model.removeRow(source.convertRowIndexToModel(selectedRows[index]));
				}
			} catch (UnsupportedFlavorException | IOException e) {
				// On failure the source rows stay and the state is still reset below.
				e.printStackTrace();
			}
		}

		// 内部的にドラッグ開始・ドラッグ終了時に更新したメンバーを初期化する
		resetState();
	}

	/**
	 * 現在の状態をリセットする
	 */
	private void resetState() {
		insertRow = -1;
		selectedRows = null;
	}

	@Override
	public void exportToClipboard(final JComponent comp, final Clipboard clip, final int action) {

		// 切り取りは許可しない。コピーのみOK
		if (action != COPY) {
			return;
		}

		// Recorded because createTransferable reads these rows rather than the table's current
		// selection.
		selectedRows = ((JTable)comp).getSelectedRows();
		// 基底クラスの実装を呼び出す
		super.exportToClipboard(comp, clip, action);
	}
}
