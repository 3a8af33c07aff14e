/*
 * A process-wide singleton, reached through getInstance, that implements IRegionManager. It fires
 * property-change events when the selected region or the region tree is replaced. The selection
 * accessors are synchronized on the instance, while the region tree accessors are not.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;

public class RegionManagerImpl extends PropertyChangeObservable implements IRegionManager {

    private static final RegionManagerImpl instance = new RegionManagerImpl();
    private static final Logger logger = Logger.getLogger(RegionManagerImpl.class.getName());

    public static RegionManagerImpl getInstance() {
        return instance;
    }

    private RegionManagerImpl() {
    }

    /**
     * Created once and kept for the singleton's life; setSelectedRegion resets it rather than
     * replacing it.
     */
    BiologicalEntrySelectionModel selectionModel = new BiologicalEntrySelectionModel();
    private IRegion selectedRegion;

    private IRegionTree regionTree;

    @Override
    public synchronized IRegion getSelectedRegion() {
        return selectedRegion;
    }

    @Override
    public synchronized void setSelectedRegion(final IRegion selectedRegion) {
        final var oldValue = this.selectedRegion;
        this.selectedRegion = selectedRegion;
        // The entry selection and active entry are cleared before firing, so listeners reacting to
        // the new region see an empty selection.
        selectionModel.clearSelection();
        selectionModel.setActive(null);
        firePropertyChange(SELECTED_REGION_PROPERTY, oldValue, selectedRegion);
    }


    @Override
    public synchronized BiologicalEntrySelectionModel getSelectionModel() {
        return selectionModel;
    }

    @Override
    public IRegionTree getRegionTree() {
        return regionTree;
    }

    @Override
    public void setRegionTree(final IRegionTree regionTree) {

        final var oldValue = this.regionTree;
        this.regionTree = regionTree;
        firePropertyChange(REGION_TREE_PROPERTY, oldValue, regionTree);

    }
}
