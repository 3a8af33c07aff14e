/*
 * Carries one IRegion through a drag and drop or data transfer, offering it under
 * DnDUtils.COMMON_DATA_FLAVOR and no other flavor.
 */
package jp.elvera.framework.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * このクラスは、ドラッグアンドドロップデータをIRegionとして転送します。
 *
 * @see DnDUtils#COMMON_DATA_FLAVOR
 */
class RegionTransferable implements Transferable {
	
	/**
	 * This shared array is never handed out directly; callers get a clone, so they cannot alter
	 * the supported flavors.
	 */
	private static final DataFlavor[] flavors = new DataFlavor[] {
		DnDUtils.COMMON_DATA_FLAVOR
	};

	private final IRegion region;

	/**
	 * IRegionを取るコンストラクタ
	 *
	 * @param region 転送するリージョン
	 */
	public RegionTransferable(final IRegion region) {
		this.region = region;
	}

	@Override
	public Object getTransferData(final DataFlavor flavor) {

		if (DnDUtils.COMMON_DATA_FLAVOR.equals(flavor)) {
			return this.region;
		} else {
			// An unsupported flavor returns null instead of throwing.
			return null;
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		
		return flavors.clone();
	}

	@Override
	public boolean isDataFlavorSupported(final DataFlavor flavor) {

		return DnDUtils.COMMON_DATA_FLAVOR.equals(flavor);
	}
	
}
