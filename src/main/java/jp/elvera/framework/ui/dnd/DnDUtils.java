package jp.elvera.framework.ui.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.util.TooManyListenersException;

import javax.swing.DropMode;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.Validate;

/**
 * ドラッグ&ドロップ(dnd)関連のユーティリティ・クラスです。
 */
public class DnDUtils {

  /** 汎用的なオブジェクトに対応するデータ・フレーバーです。 */
  public static final DataFlavor COMMON_DATA_FLAVOR =
      new DataFlavor(Object.class, Object.class.getName());

  /** 複数の {@link TreePath} に対応するデータ・フレーバーです。 */
  public static final DataFlavor TREE_PATH_ARRAY_FLAVOR =
      new DataFlavor(TreePath[].class, TreePath[].class.getName());

  /** オブジェクトの配列に対応するデータ・フレーバーです。 */
  public static final DataFlavor OBJECT_ARRAY_FLAVOR =
      new DataFlavor(Object[].class, Object[].class.getName());

  /** オブジェクトの2次元配列に対応するデータ・フレーバーです。 */
  public static final DataFlavor OBJECT_2D_ARRAY_FLAVOR =
      new DataFlavor(Object[][].class, Object[][].class.getName());

  /**
   * Shared by every component passed to showGhost. It keeps no per-component state, so one
   * instance serves all.
   */
  private static GhostDropTargetListener ghostListener = new GhostDropTargetListener();

  private DnDUtils() {}

  /**
   * ドラッグ・アンド・ドロップされている間、マウスに追従するゴーストを表示します。<br>
   * このメソッド呼び出し時、対象コンポーネントにはこのデフォルト・ライブラリが提供する {@link DnDGlassPane}
   * がグラス・ペインとして設定されています（上書きされます）。
   *
   * @param component マウス追従コンポーネント
   * @param point マウスの新しい位置
   */
  public static void showGhost(final Component component, final Point point) {

    // ドラッグアンドドロップ中にコンポーネント外に出たらゴーストを消すリスナーを追加。
    try {
      // Runs on every call, so the listener is taken off first and stays registered once. If the
      // drop target refuses the listener, the ghost still shows but is not hidden when the drag
      // leaves the component.
      component.getDropTarget().removeDropTargetListener(ghostListener);
      component.getDropTarget().addDropTargetListener(ghostListener);
    } catch (final TooManyListenersException ex) {
      // 追加できない場合は無視する。
    }

    // グラスペインを取得
    final DnDGlassPane glassPane = DnDGlassPane.getGlassPane();

    // RootPaneContainer経由でグラスペインを設定。
    final Window windowForComponent = SwingUtilities.windowForComponent(component);
    // Otherwise the component must sit in a window that is a RootPaneContainer, such as a JFrame
    // or JDialog, or the cast fails.
    if (component instanceof RootPaneContainer) {
      ((RootPaneContainer) component).setGlassPane(glassPane);
    } else {
      ((RootPaneContainer) windowForComponent).setGlassPane(glassPane);
    }

    // screen座標ベースで描画
    final Point p = (Point) point.clone();
    // Only the copy becomes screen-based, so the caller's point keeps its component coordinates.
    SwingUtilities.convertPointToScreen(p, component);

    // 画像表示座標はマウスの座標とは異なるため調整。
    final Point mouseOffset = glassPane.getMouseOffset();
    // The offset is where the mouse grabbed the image. With the mouse at screen (300, 200) and
    // offset (10, 5), the image is drawn at (290, 195), so the grabbed spot stays under the
    // cursor.
    p.x -= mouseOffset.x;
    p.y -= mouseOffset.y;

    if (!glassPane.isVisible()) {
      glassPane.setVisible(true);
    }
    glassPane.setPoint(p);

    // 画像を表示
    glassPane.repaint();
  }

  /**
   * ドラッグ・アンド・ドロップされている間、マウスに追従するゴーストを表示します。<br>
   * このメソッド呼び出し時、対象コンポーネントにはこのデフォルト・ライブラリが提供する {@link DnDGlassPane}
   * がグラス・ペインとして設定されています（上書きされます）。
   *
   * @param support ドラッグ・アンド・ドロップ情報を保持するインスタンス。
   */
  public static void showGhost(final TransferHandler.TransferSupport support) {
    // getDropLocation is valid only during a drop, so call this only when support.isDrop() is
    // true.
    showGhost(support.getComponent(), support.getDropLocation().getDropPoint());
  }

  /**
   * ドラッグ・アンド・ドロップ中に表示されたゴーストを非表示にします。
   */
  public static void hideGhost() {
    // Clears every field of the shared glass pane so the next drag starts with no leftover image
    // or offset.
    final DnDGlassPane glassPane = DnDGlassPane.getGlassPane();
    glassPane.setVisible(false);
    glassPane.setPoint(new Point());
    glassPane.setMouseOffset(new Point());
    glassPane.setDraggedImage(null);
  }

  /**
   * 要素をドラッグで移動可能としたリストを生成します。
   *
   * @param list 対象リスト（移動はモデルが {@link javax.swing.DefaultListModel} の場合のみ行われます）
   * @return ドラッグ可能としたリスト
   * @see DnDListTransferHandler
   */
  public static JList draggableList(final JList list) {
    list.setDragEnabled(true);
    list.setDropMode(DropMode.INSERT);
    list.setTransferHandler(new DnDListTransferHandler());
    return list;
  }

  /**
   * ツリーの要素をドラッグで移動可能とします。
   *
   * @param tree 対象ツリー
   * @return ドラッグ可能としたツリー
   * @see DnDTreeTransferHandler
   */
  public static JTree draggableTree(final JTree tree) {
    tree.setDragEnabled(true);
    tree.setDropMode(DropMode.INSERT);
    tree.setTransferHandler(new DnDTreeTransferHandler());
    return tree;
  }

  /**
   * テーブルの行選択を有効化し、テーブルを構成するオブジェクト(2次元配列)をドラッグで移動可能とするテーブルを生成します。
   *
   * @param table 生成対象のテーブル
   * @return 行選択およびドラッグ可能としたテーブル
   * @see DnDTableTransferHandler
   */
  public static JTable draggableTable(final JTable table) {
    table.setCellSelectionEnabled(false);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    table.setDragEnabled(true);
    table.setDropMode(DropMode.INSERT_ROWS);
    table.setTransferHandler(new DnDTableTransferHandler());
    return table;
  }

  /**
   * 自コンポーネントにドロップ可能か否かを判別するユーティリティです。<br>
   * ドロップ可能な場合はドロップ位置の表示とゴーストの表示も行います。
   *
   * @param support ドロップに関する情報の保持、アクセスのためのクラス
   * @param flavor データのタイプ。<br>
   *        {@link TransferHandler.TransferSupport#getTransferable()}
   *        {@link java.awt.datatransfer.Transferable#getTransferData(DataFlavor)}で取得する任意のクラス
   * @return ドロップ可能か否か
   */
  public static boolean canImport(final TransferHandler.TransferSupport support,
      final DataFlavor flavor) {
    Validate.notNull(support, "support is null");
    // This check must come before showGhost, which reads the drop location. TransferSupport throws
    // IllegalStateException for that outside a drop.
    if (!support.isDrop()) {
      // ドロップではない場合。
      return false;
    }
    if (!support.getTransferable().isDataFlavorSupported(flavor)) {
      // データフレーバーが異なる場合。
      return false;
    }
    // Accepting a drop also moves the ghost, so repeated canImport calls are what keep it
    // following the mouse.
    support.setShowDropLocation(true);
    showGhost(support);
    return true;
  }

}
