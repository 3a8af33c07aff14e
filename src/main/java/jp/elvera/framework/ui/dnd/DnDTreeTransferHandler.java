/*
 * Moves or copies JTree nodes within and between trees as TreePath arrays, with a ghost of the
 * selected rows drawn on the shared DnDGlassPane. exportAsDrag records draggedPaths and paints the
 * ghost, createTransferable wraps the paths, canImport and importData check the target and insert
 * the carried nodes under it, and exportDone hides the ghost, clears draggedPaths and, for a move,
 * removes the dragged nodes through the source tree's model. Clipboard export only allows copy.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.Validate;

/**
 * ツリートランスファーハンドラ。以下のドラッグアンドドロップを実現する。<br>
 * <ul>
 * <li>ツリー間移動、コピー</li>
 * <li>ネスト移動</li>
 * </ul>
 */
public class DnDTreeTransferHandler extends TransferHandler {

	/**
	 * Paths dragged out of this handler's tree while the drag runs, or null. The drop side gets
	 * copies of the nodes, so only these originals tell a drop into a dragged subtree.
	 */
	private TreePath[] draggedPaths;

	@Override
	public int getSourceActions(final JComponent c) {
		return COPY_OR_MOVE;
	}

	@Override
	public void exportAsDrag(final JComponent comp, final InputEvent e, final int action) {
		if (e instanceof MouseEvent) {
			DnDGlassPane glassPane = DnDGlassPane.getGlassPane();
			CellRendererPane crp = glassPane.getCellRendererPane();
			JTree source = (JTree)comp;
			// Recorded before painting; createTransferable and canImport read it until exportDone
			// clears it.
			draggedPaths = source.getSelectionPaths();
			source.add(crp);
			TreeCellRenderer rend = source.getCellRenderer();

			BufferedImage draggedImage = null;
			// A showing tree has a graphics configuration for a compatible translucent image;
			// otherwise a plain ARGB image of the same size is used.
			if (source.isShowing()) {
				draggedImage = source.getGraphicsConfiguration().createCompatibleImage(source.getWidth(), source.getHeight(),
						Transparency.TRANSLUCENT);
			} else {
				draggedImage = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
			}

			Graphics graphics = draggedImage.getGraphics();
			int totalRows = source.getRowCount();
			for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
				TreePath path = source.getPathForRow(rowIndex);
				TreeNode node = (TreeNode)path.getLastPathComponent();
				if (!source.isRowSelected(rowIndex)) {
					continue;
				}
				// Each selected row is rendered unselected and unfocused but with its real
				// expanded and leaf state.
				Component component = rend.getTreeCellRendererComponent(
						source, node, false,
						source.isExpanded(rowIndex), node.isLeaf(), rowIndex, false);
				// getPathBounds gives the row's rectangle in tree coordinates, so each label lands
				// at its own place in the full-size ghost image.
				Rectangle bounds = source.getPathBounds(path);
				crp.paintComponent(graphics, component, source, bounds.x, bounds.y, bounds.width, bounds.height, true);
			}

			graphics.dispose();
			crp.removeAll();
			source.remove(crp);
			glassPane.setVisible(true);
			glassPane.setDraggedImage(draggedImage);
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
		JTree tree = (JTree)comp;
		if (draggedPaths != null) {
			// A drag offers no text, so a drop into a text field cannot move the nodes out of the tree.
			return new DnDTreeTransferable(draggedPaths) {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { DnDUtils.TREE_PATH_ARRAY_FLAVOR };
				}
			};
		}
		// Clipboard copies and drags not started by a mouse arrive with draggedPaths null and
		// offer the text flavor too, one node per line.
		return new DnDTreeTransferable(tree.getSelectionPaths());
	}

	@Override
	public boolean canImport(final TransferSupport support) {

		// TreePath型を保持してるかを判定
		if (!DnDUtils.canImport(support, DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
			return false;
		}

		// ドロッピング先の情報を取得
		JTree.DropLocation loc = (JTree.DropLocation)support.getDropLocation();
		TreePath path = loc.getPath();
		// A drop onto an immutable node is refused, and both the drop line and the ghost image are
		// hidden. So is a drop into a dragged subtree, which exportDone would remove with it.
		if (!(path.getLastPathComponent() instanceof MutableTreeNode)
				|| draggedPaths != null && Arrays.stream(draggedPaths).anyMatch(dragged -> dragged.isDescendant(path))) {
			support.setShowDropLocation(false);
			DnDGlassPane.getGlassPane().setVisible(false);
			return false;
		}

		return true;
	}

	@Override
	public boolean importData(final TransferSupport support) {

		Validate.notNull(support, "support is null");

		// canImportでチェックして無理なら何もしない
		if (!canImport(support)) {
			return false;
		}

		// ドロッピング先の情報を取得
		JTree.DropLocation loc = (JTree.DropLocation)support.getDropLocation();
		TreePath path = loc.getPath();
		if (!(path.getLastPathComponent() instanceof MutableTreeNode)) {
			return false;
		}
		MutableTreeNode parent = (MutableTreeNode)path.getLastPathComponent();

		List<TreePath> selectedPaths = new ArrayList<>();
		try {
			// ドラッグしたアイテムを取得
			final JTree tree = (JTree)support.getComponent();
			TreePath[] treePath = ((TreePath[])(support.getTransferable()).
					getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR));
			DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[treePath.length];
			int totalLength = treePath.length;
			// A path ending in anything but a DefaultMutableTreeNode aborts the drop before any
			// node is inserted, so nothing is half moved.
			for (int index = 0; index < totalLength; index++) {
				TreePath tp = treePath[index];
				if (!(tp.getLastPathComponent() instanceof DefaultMutableTreeNode)) {
					return false;
				}
				nodes[index] = (DefaultMutableTreeNode)tp.getLastPathComponent();
			}

			// 他の選択ノードを祖先に持つノードは挿入しない
			int totalNodes = nodes.length;
			for (int indexNode = 0; indexNode < totalNodes; indexNode++) {
				DefaultMutableTreeNode node = nodes[indexNode];
				if (node == null) {
					continue;
				}

				boolean contains = false;
				// Every other selected node is checked. Example: with [A, A/B] or [A/B, A], A/B
				// is skipped and travels with A.
				for (int ignoreIndex = 0; ignoreIndex < totalNodes; ignoreIndex++) {
					// isNodeAncestor also returns true for the node itself, so without this skip
					// every node would be excluded.
					if (node.equals(nodes[ignoreIndex])) {
						continue;
					}
					if (node.isNodeAncestor(nodes[ignoreIndex])) {
						contains = true;
						break;
					}
				}
				if (!contains) {
					// 挿入箇所が指定されていない場合は末尾に追加
					if (loc.getChildIndex() < 0) {
						parent.insert(node, parent.getChildCount());
					} else {
						parent.insert(node, loc.getChildIndex());
					}
					// Built after the insert, so the path runs through the new parent.
					selectedPaths.add(new TreePath(node.getPath()));
				}
			}

			// tree更新
			if (tree.getModel() instanceof DefaultTreeModel) {
				DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
				model.reload(parent);
				tree.addSelectionPaths(selectedPaths.toArray(new TreePath[0]));
			}
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			// 例外が起きたらfalseを返す
			return false;
		}
	}

	@Override
	protected void exportDone(final JComponent c, final Transferable transferable, final int action) {
		// ドラッグ中の画像を非表示にする
		DnDUtils.hideGhost();
		// Cleared before the action check, so copies and cancelled drags release it too and a
		// later clipboard copy gets the text flavor again.
		draggedPaths = null;

		// A copy leaves the source nodes in place.
		if (action != MOVE) {
			return;
		}

		JTree tree = (JTree)c;
		if (tree.getModel() instanceof DefaultTreeModel) {
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			try {
				final TreePath[] paths = (TreePath[])transferable.
						getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
				for (TreePath tp : paths) {
					// ドラッグ元は削除
					model.removeNodeFromParent((MutableTreeNode)tp.getLastPathComponent());
				}
			} catch (UnsupportedFlavorException | IOException e) {
				// On failure the source nodes stay and the error is only printed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void exportToClipboard(final JComponent comp, final Clipboard clip, final int action) {
		// 切り取りは許可しない。コピーのみOK
		if (action != COPY) {
			return;
		}
		super.exportToClipboard(comp, clip, action);
	}
}
