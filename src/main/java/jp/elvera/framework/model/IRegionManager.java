/*
 * Declares a holder of the selected region, the entry selection model and the region tree, with
 * change-event property names.
 */
package jp.elvera.framework.model;

public interface IRegionManager {
    String SELECTED_REGION_PROPERTY = "selectedRegion";
    String REGION_TREE_PROPERTY = "regionTree";

    IRegion getSelectedRegion();

    void setSelectedRegion(IRegion region);

    BiologicalEntrySelectionModel getSelectionModel();

    void setRegionTree(IRegionTree tree);

    IRegionTree getRegionTree();
}
