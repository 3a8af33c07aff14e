/*
 * Carries a copied TreePath array for drag and clipboard transfer, offering it as that array or as
 * text with each path's last node on its own line.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.tree.TreePath;

import org.apache.commons.lang3.ArrayUtils;

/**
 * ツリーデータを保持するトランスファラブル
 */
public class DnDTreeTransferable implements Transferable {

	/** データの実態 */
	private final TreePath[] paths;

	/** サポートするデータ形式 */
	private static final DataFlavor[] flavors = {
		DnDUtils.TREE_PATH_ARRAY_FLAVOR,
		DataFlavor.stringFlavor
	};

	/**
	 * コンストラクタ。経路情報配列を引数にトランスファラブルとして保持する。
	 * 
	 * @param paths 保持する経路情報
	 */
	public DnDTreeTransferable(final TreePath[] paths) {
		// Null becomes an empty array, so the text flavor yields an empty string.
		if (paths == null) {
			this.paths = new TreePath[0];
		} else {
			this.paths = new TreePath[paths.length];
			// Later changes to the caller's array do not reach this one; the paths themselves are
			// shared.
			System.arraycopy(paths, 0, this.paths, 0, paths.length);
		}
	}

	@Override
	public Object getTransferData(final DataFlavor flavor) {
		if (DnDUtils.TREE_PATH_ARRAY_FLAVOR.equals(flavor)) {
			return paths;
		} else if (DataFlavor.stringFlavor.equals(flavor)) {
			StringBuilder buff = new StringBuilder();

			String newline = System.getProperty("line.separator");
			int limit = paths.length;
			for (int index = 0; index < limit; index++) {
				if (index != 0) {
					buff.append(newline);
				}
				buff.append(paths[index].getLastPathComponent());
			}
			return buff.toString();
		}
		return null;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// isDataFlavorSupported uses this method, so a subclass that narrows the flavors narrows
		// support too.
		return flavors.clone();
	}

	@Override
	public boolean isDataFlavorSupported(final DataFlavor flavor) {
		return ArrayUtils.contains(getTransferDataFlavors(), flavor);
	}
}
