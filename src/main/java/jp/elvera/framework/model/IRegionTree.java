package jp.elvera.framework.model;

import javax.swing.tree.TreePath;

/**
 * <code>IRegionTree</code> is an interface for the region tree.
 *
 */
public interface IRegionTree extends IModel {
	/** The path separator. */
	public static final String PATH_SEPARATOR = "//";

	/** The selected region property. */
	public static final String SELECTED_REGION_PROPERTY = "selectedRegion";

	/** The selected region tree node property. */
	public static final String SELECTED_REGION_TREE_NODE_PROPERTY = "selectedRegionTreeNode";

	/** The name of new folder item. */
	public static final String NEW_FOLDER_NAME = "New Folder";

	/**
	 * Gets the region with key String object.
	 *
	 * @param key
	 *            The key.
	 * @return The region.
	 */
	IRegion getRegion(String key);

	/**
	 * Gets the region with key String object.
	 *
	 * @param key
	 *            The key.
	 * @param newFlag
	 *            If <code>true</code>, a new region item is created when the
	 *            specified item does not exist.
	 * @return The region.
	 */
	IRegion getRegion(String key, boolean newFlag);

	/**
	 * Gets the region tree node.
	 *
	 * @return The region tree node.
	 */
	RegionItemTreeNode getRegionTreeNode();

	/**
	 * Gets the selected region.
	 *
	 * @return The selected region.
	 */
	IRegion getSelectedRegion();

	/**
	 * Adds a region to region tree list.
	 *
	 * @param region
	 *            The region.
	 * @param path
	 *            The path string.
	 */
	void add(IRegion region, String path);

	/**
	 * Adds a region to region tree list.
	 *
	 * @param region
	 *            The region.
	 * @param node
	 *            The region tree node.
	 */
	void add(IRegion region, RegionItemTreeNode node);

	/**
	 * Adds a region to region tree list with a region item TreeNode.
	 *
	 * @param region
	 *            The region.
	 * @param node
	 *            The region item tree node.
	 */
	void addWithoutSavingTreeNode(IRegion region, RegionItemTreeNode node);

	/**
	 * Adds a new folder.
	 *
	 * @param name
	 *            The name of the folder.
	 * @param path
	 *            The path string.
	 */
	void add(String name, String path);

	/**
	 * Adds a new folder.
	 *
	 * @param name
	 *            The name of the folder.
	 * @param node
	 *            The region tree node.
	 */
	void add(String name, RegionItemTreeNode node);

	/**
	 * Removes the region from region tree list.
	 *
	 * @param region
	 *            The region.
	 */
	void remove(IRegion region);

	/**
	 * Removes the region from region tree list.
	 *
	 * @param key
	 *            The key.
	 */
	void remove(String key);

	/**
	 * Removes the region from region tree list.
	 *
	 * @param node
	 *            The region tree node.
	 */
	void remove(RegionItemTreeNode node);

	/**
	 * Sets the selected region.
	 *
	 * @param region
	 *            The region.
	 */
	void setSelectedRegion(IRegion region);

	/**
	 * Sets the path of the selected region.
	 *
	 * @param path
	 *            The path.
	 */
	void setSelectedRegionPath(TreePath path);

	/**
	 * Gets the number of items in region tree.
	 *
	 * @return The number of items.
	 */
	int getItemCount();

	/**
	 * Saves the tree node.
	 */
	void saveTreeNode();

	/**
	 * Renames the region item.
	 *
	 * @param item
	 *            The region item.
	 * @return <code>true</code> if the renaming was successful.
	 */
	boolean saveName(IRegion item);

	/**
	 * Removes the region from the region tree.
	 *
	 * @param region
	 *            The region.
	 */
	void removeFromTree(IRegion region);
}
