/*
 * Lets a JList move or copy its own elements by drag and drop, and paints the selected cells into
 * an image that the shared glass pane shows under the mouse. exportAsDrag saves the selected
 * indices and prepares that ghost image, and createTransferable wraps the selected values.
 * importData inserts the values at the drop index and records it in insertIndex. exportDone then
 * removes the originals after a move. The two fields carry state from drag start through drop to
 * export end and are reset at both ends, so one handler follows one drag at a time.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.CellRendererPane;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.commons.lang3.Validate;

/**
 * リスト要素のドラッグ・アンド・ドロップ機能を提供します。
 */
class DnDListTransferHandler extends TransferHandler {

  private static final Logger logger = Logger.getLogger(DnDListTransferHandler.class.getName());

  /**
   * Indices selected when the drag started, saved before the drop can change the model, so that
   * exportDone can remove those rows after a move.
   */
  private int[] selectedIndices;

  /**
   * Insert index recorded by importData; it stays -1 when no drop was handled by this handler, and
   * then exportDone leaves the saved indices unshifted.
   */
  private int insertIndex = -1;

  public DnDListTransferHandler() {}

  @Override
  public int getSourceActions(final JComponent c) {
    // Lets the drop side choose the action; exportDone removes the dragged rows only when the
    // action is MOVE.
    return COPY_OR_MOVE;
  }

  @Override
  public void exportAsDrag(final JComponent c, final InputEvent e, final int action) {

    // ドラッグ開始時に状態を初期化する。
    reset();

    if (e instanceof MouseEvent) {

      final DnDGlassPane glassPane = DnDGlassPane.getGlassPane();

      // for rendering cell images from renderers
      final CellRendererPane rendererPane = glassPane.getCellRendererPane();
      final JList list = (JList) c;

      // The renderer pane is attached to the list only while the selected cells are painted, and
      // is detached again right after.
      list.add(rendererPane);

      // 移動完了時の削除用に選択位置を保存する。
      selectedIndices = list.getSelectedIndices();

      final ListCellRenderer renderer = list.getCellRenderer();
      Component component;
      Graphics g;
      BufferedImage image;
      // A showing list supplies a graphics configuration for a translucent compatible image;
      // otherwise a plain ARGB image of the same size is used.
      if (list.isShowing()) {
        image = list.getGraphicsConfiguration().createCompatibleImage(list.getWidth(),
            list.getHeight(), Transparency.TRANSLUCENT);
      } else {
        image = new BufferedImage(list.getWidth(), list.getHeight(),
            BufferedImage.TYPE_INT_ARGB);
      }
      g = image.getGraphics();
      Rectangle bounds;
      final ListModel model = list.getModel();
      final int n = model.getSize();

      // Only selected cells are painted, each at its own cell bounds, so the image matches the
      // list's size and is transparent where the unselected rows are. The cells are rendered as
      // unselected and unfocused.
      for (int i = 0; i < n; i++) {
        if (list.isSelectedIndex(i)) {
          component =
              renderer.getListCellRendererComponent(list, model.getElementAt(i), i, false, false);
          bounds = list.getCellBounds(i, i);
          rendererPane.paintComponent(g, component, list, bounds.x, bounds.y, bounds.width,
              bounds.height, true);
        }
      }

      g.dispose();

      rendererPane.removeAll();
      list.remove(rendererPane);

      // マウスに追従するイメージを生成してセットする。
      glassPane.setVisible(true);
      glassPane.setDraggedImage(image);
      // The image is anchored at the list's screen origin, and the press point is kept as the
      // mouse offset, which DnDUtils.showGhost subtracts so that the grabbed spot stays under the
      // cursor.
      final Point p = new Point();
      SwingUtilities.convertPointToScreen(p, list);
      glassPane.setPoint(p);
      glassPane.setMouseOffset(((MouseEvent) e).getPoint());
      glassPane.repaint();
    }

    // Non-mouse gestures get no ghost but still start the transfer.
    super.exportAsDrag(c, e, action);
  }

  @Override
  protected Transferable createTransferable(final JComponent c) {
    return new ObjectArrayTransferable(((JList) c).getSelectedValuesList().toArray());
  }

  @Override
  public boolean canImport(final TransferSupport support) {
    return DnDUtils.canImport(support, DnDUtils.OBJECT_ARRAY_FLAVOR);
  }

  @Override
  public boolean importData(final TransferSupport support) {
    Validate.notNull(support, "support is null");
    if (!canImport(support)) {
      return false;
    }
    final JList.DropLocation dropLocation = (JList.DropLocation) support.getDropLocation();
    if (!dropLocation.isInsert()) {
      // OVERWRITEは対応しない。
      return false;
    }
    // Saved for exportDone, which runs afterwards for the source list; when source and target are
    // the same list, the removal indices are shifted by this value.
    insertIndex = dropLocation.getIndex();

    final JList list = (JList) support.getComponent();
    if (!(list.getModel() instanceof DefaultListModel)) {
      // デフォルトモデル以外は対応しない。
      return false;
    }
    final DefaultListModel<Object> model = (DefaultListModel<Object>) list.getModel();
    int index = dropLocation.getIndex();
    try {

      final Object[] transferData =
          (Object[]) support.getTransferable().getTransferData(DnDUtils.OBJECT_ARRAY_FLAVOR);
      // Items go in one after another from the drop index, and each is added to the selection.
      // Example: two items dropped at 1 land at 1 and 2, and both are selected.
      for (final Object obj : transferData) {
        model.insertElementAt(obj, index);
        list.addSelectionInterval(index, index);
        index += 1;
      }
      list.requestFocusInWindow();
    } catch (UnsupportedFlavorException | IOException e) {
      logger.log(Level.WARNING, "importData error.", e);
      return false;
    }

    return true;
  }

  @Override
  protected void exportDone(final JComponent c, final Transferable data, final int action) {
    // The ghost is hidden for every action, including copies and cancelled drags, before the
    // move-only cleanup.
    DnDUtils.hideGhost();
    if (action != TransferHandler.MOVE) {
      return;
    }

    final JList source = (JList) c;

    // do nothing if the source list is not a DefaultListModel
    if (source.getModel() instanceof DefaultListModel) {

      final DefaultListModel listModel = (DefaultListModel) source.getModel();

      try {
        // get transfered list objects
        final Object[] transferData =
            (Object[]) data.getTransferData(DnDUtils.OBJECT_ARRAY_FLAVOR);

        // Remove any entries from the list that were just "transfered", but
        // first make sure that subsequent indices are adjusted based on the specified insert location
        if (insertIndex != -1) {
          // Saved indices at or after the insert point move by the number of inserted items.
          // Example: rows a b c d e f with {3,4} (d, e) dropped at 1 give a d e b c d e f, so the
          // indices become {5,6}. Removing 6 and then 5 leaves a d e b c f.
          final int len = selectedIndices.length;
          for (int i = 0; i < len; i++) {
            if (insertIndex <= selectedIndices[i]) {
              selectedIndices[i] += transferData.length;
            }
          }
        }

        // 後方からオブジェクトを削除する。
        // remove from the end to avoid unnecessary shifting
        for (int i = selectedIndices.length - 1; 0 <= i; i--) {
          listModel.removeElementAt(selectedIndices[i]);
        }
      } catch (UnsupportedFlavorException | IOException ex) {
        logger.log(Level.WARNING, "exportDone error.", ex);
      }
    }

    // 次のドラッグアンドドロップに備えて状態を初期化する。
    reset();
  }

  private void reset() {
    insertIndex = -1;
    selectedIndices = null;
  }

  @Override
  public void exportToClipboard(final JComponent comp, final Clipboard clipboard, final int action) {
    if (action != TransferHandler.COPY) {
      // コピー以外は無視。
      return;
    }
    super.exportToClipboard(comp, clipboard, action);
  }

}
