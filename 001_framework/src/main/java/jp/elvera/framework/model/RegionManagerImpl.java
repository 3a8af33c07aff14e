/*
 * A process-wide singleton that holds the current region, the region tree and one entry selection
 * model. Changing the region clears the entry selection and the active entry, then fires a
 * "selectedRegion" property change with the old and new values. The selected-region and
 * selection-model accessors are synchronized on the instance, but the region tree accessors are
 * not.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;

/**
 * IRegionManager インターフェースの実装クラス。
 * 選択中のリージョンとエントリの選択モデルを保持する。
 */
public class RegionManagerImpl extends PropertyChangeObservable implements IRegionManager {

	/**
	 * リージョンマネージャのインスタンス。
	 */
	private static final RegionManagerImpl INSTANCE = new RegionManagerImpl();
	
	/**
	 * リージョンツリー
	 */
	private IRegionTree regionTree;
	
	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(RegionManagerImpl.class
			.getName());
	
	/**
	 * エントリ選択に関するモデル。シングルトンに所属する。
	 */
	BiologicalEntrySelectionModel selectionModel;
	
	/**
	 * 選択中のリージョン。
	 */
	private IRegion selectedRegion;

	/**
	 * シングルトンクラスのインスタンスを構築する。
	 */
	private RegionManagerImpl() {

		// Created once with the singleton, and there is no setter, so every caller shares this one
		// selection model.
		this.selectionModel = new BiologicalEntrySelectionModel();
		
	}

	/**
	 * RegionManagerImpl の唯一のインスタンスを取得する。
	 * 
	 * @return リージョンマネージャ。
	 */
	public static RegionManagerImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * 現在選択されているリージョンを取得する。
	 *
	 * @return リージョン。
	 */
	@Override
	synchronized public IRegion getSelectedRegion() {
		return selectedRegion;
	}

	/**
	 * マネージャに選択されているリージョンを設定する。
	 * エントリの選択は解除される。
	 *
	 * @param selectedRegion リージョン。
	 */
	@Override
	synchronized public void setSelectedRegion(IRegion selectedRegion) {

		// The old value is captured before it is overwritten, so listeners receive both values.
		IRegion oldSelect = this.selectedRegion;

		this.selectedRegion = selectedRegion;

		// The selection is cleared before the event is fired, so listeners that react to the new
		// region already see an empty selection and no active entry.
		this.selectionModel.clearSelection();
		this.selectionModel.setActive(null);

		firePropertyChange("selectedRegion", oldSelect, selectedRegion);
	}

	/**
	 * BiologicalEntrySelectionModelを取得する。
	 */
	@Override
	synchronized public BiologicalEntrySelectionModel getSelectionModel() {
		return this.selectionModel;
	}

	/**
	 * IRegionTreeを取得する。
	 */
	@Override
	public IRegionTree getRegionTree() {
		return this.regionTree;
	}
	
	/**
	 * このクラスが保有する IRegionTree を設定する。
	 *
	 * @param regionTree IRegionTree。
	 */
	@Override
	public void setRegionTree(IRegionTree regionTree) {
		// This is a plain assignment under no lock, unlike the region selection.
		this.regionTree = regionTree;
	}
	
}
