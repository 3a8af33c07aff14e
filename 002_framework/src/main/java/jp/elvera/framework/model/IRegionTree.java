/*
 * Declares the contract for a model that keeps regions in a tree observed by Swing
 * TreeModelListeners. Callers look regions up by id, add regions or named folders under a path
 * string or a parent RegionItemTreeNode, and remove them by region, id or node. It also tracks the
 * selected region and saves the tree node or a region's name. The constants give shared names for
 * path separators, selection properties and a new folder's default name.
 */
package jp.elvera.framework.model;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public interface IRegionTree extends IModel
{
    public static final String PATH_SEPARATOR = "//";
    
    public static final String SELECTED_REGION_PROPERTY = "selectedRegion";
    public static final String SELECTED_REGION_TREE_NODE_PROPERTY = "selectedRegionTreeNode";

    public static final String NEW_FOLDER_NAME = "New Folder";


    void addTreeModelListener(TreeModelListener l);

    void removeTreeModelListener(TreeModelListener l);


    IRegion getRegion(String id);

    IRegion getRegion(String id, boolean available);

    RegionItemTreeNode getRegionTreeNode();


    IRegion getSelectedRegion();


    void add(IRegion region, String path);

    void add(IRegion region, RegionItemTreeNode parentNode);

    void addWithoutSavingTreeNode(IRegion region, RegionItemTreeNode parentNode);

    void add(String path, String name);

    void add(String path, RegionItemTreeNode parentNode);

    void remove(IRegion region);

    void remove(String id);

    void remove(RegionItemTreeNode node);

    void setSelectedRegion(IRegion region);

    void setSelectedRegionPath(TreePath path);

    int getItemCount();

    void saveTreeNode();

    boolean saveName(IRegion region);

    void removeFromTree(IRegion region);
}
