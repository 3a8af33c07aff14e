package jp.elvera.framework.model;

import jp.elvera.framework.event.MeasurementSelectionModel;

/**
 * <code>ISeries</code> is an interface for each series.
 *
 */
public interface ISeries extends IModel {
	/** The path separator. */
	public static final String PATH_SEPARATOR = "//";

	/** The series note changed property. */
	public static final String NOTE_PROPERTY = "note";

	/** The series files changed property. */
	public static final String FILES_PROPERTY = "files";

	/** The sample signal map changed property. */
	public static final String SAMPLE_SIGNAL_MAP_PROPERTY = "sampleSignalMap";

	/** The sample flag map changed property. */
	public static final String SAMPLE_FLAG_MAP_PROPERTY = "sampleFlagMap";

	/** The selected measurement list property. */
	public static final String SELECTED_MEASUREMENT_LIST_PROPERTY = "selectedMeasurementList";

	/** The selected profile property. */
	public static final String SELECTED_PROFILE_PROPERTY = "selectedProfile";

	/** The selected dataset property. */
	public static final String SELECTED_DATASET_PROPERTY = "selectedDataset";

	/** The selected sample group property. */
	public static final String SELECTED_SAMPLE_GROUP_PROPERTY = "selectedSampleGroup";

	/** The selected tree property. */
	public static final String SELECTED_TREE_PROPERTY = "selectedTree";

	/** The selected pathway property. */
	public static final String SELECTED_PATHWAY_PROPERTY = "selectedPathway";

	/** The locked property. */
	public static final String LOCKED_PROPERTY = "locked";

	/** The selected measurement list tree node property. */
	public static final String SELECTED_MEASUREMENT_LIST_TREE_NODE_PROPERTY = "selectedMeasurementListTreeNode";

	/** The selected profile tree node property. */
	public static final String SELECTED_PROFILE_TREE_NODE_PROPERTY = "selectedProfileTreeNode";

	/** The selected dataset tree node property. */
	public static final String SELECTED_DATASET_TREE_NODE_PROPERTY = "selectedDatasetTreeNode";

	/** The selected tree tree node property. */
	public static final String SELECTED_TREE_TREE_NODE_PROPERTY = "selectedTreeTreeNode";

	/** The selected pathway tree node property. */
	public static final String SELECTED_PATHWAY_TREE_NODE_PROPERTY = "selectedPathwayTreeNode";

	/** The platform property. */
	public static final String PLATFORM_PROPERTY = "platform";

	/** The name of new folder item. */
	public static final String NEW_FOLDER_NAME = "New Folder";

	/**
	 * Gets the measurement list with key String object.
	 *
	 * @param key
	 *            The key.
	 * @return The measurement list.
	 */
	IMeasurementList getMeasurementList(String key);

	/**
	 * Gets the measurement list with key String object.
	 *
	 * @param key
	 *            The key.
	 * @param newFlag
	 *            If <code>true</code>, a new measurement list is created when
	 *            the specified item does not exist.
	 * @return The measurement list.
	 */
	IMeasurementList getMeasurementList(String key, boolean newFlag);

	/**
	 * Gets the profile with key String object.
	 *
	 * @param key
	 *            The key.
	 * @return The profile.
	 */
	IProfile getProfile(String key);

	/**
	 * Gets the profile with key String object.
	 *
	 * @param key
	 *            The key.
	 * @param newFlag
	 *            If <code>true</code>, a new profile is created when the
	 *            specified item does not exist.
	 * @return The profile.
	 */
	IProfile getProfile(String key, boolean newFlag);

	/**
	 * Gets the dataset with key String object.
	 *
	 * @param key
	 *            The key.
	 * @return The dataset.
	 */
	IDataset getDataset(String key);

	/**
	 * Gets the dataset with key String object.
	 *
	 * @param key
	 *            The key.
	 * @param newFlag
	 *            If <code>true</code>, a new dataset is created when the
	 *            specified item does not exist.
	 * @return The dataset.
	 */
	IDataset getDataset(String key, boolean newFlag);

	/**
	 * Gets the sample group with key String object.
	 *
	 * @param key
	 *            The key.
	 * @return The sample group.
	 */
	ISampleGroup getSampleGroup(String key);

	/**
	 * Gets the tree with key String object.
	 *
	 * @param key
	 *            The key.
	 * @return The tree.
	 */
	ITree getTree(String key);

	/**
	 * Gets the tree with key String object.
	 *
	 * @param key
	 *            The key.
	 * @param newFlag
	 *            If <code>true</code>, a new tree is created when the specified
	 *            item does not exist.
	 * @return The tree.
	 */
	ITree getTree(String key, boolean newFlag);

	/**
	 * Gets the pathway with key String object.
	 *
	 * @param key
	 *            The key.
	 * @return The pathway.
	 */
	IPathway getPathway(String key);

	/**
	 * Gets the pathway with key String object.
	 *
	 * @param key
	 *            The key.
	 * @param newFlag
	 *            If <code>true</code>, a new pathway is created when the
	 *            specified item does not exist.
	 * @return The pathway.
	 */
	IPathway getPathway(String key, boolean newFlag);

	/**
	 * Gets the sample signal map.
	 *
	 * @return The sample signal map.
	 */
	ISampleSignalMap getSampleSignalMap();

	/**
	 * Gets the flag map.
	 *
	 * @return The flag map.
	 */
	ISampleFlagMap getSampleFlagMap();

	/**
	 * Gets the samples.
	 *
	 * @return The samples.
	 */
	ISample[] getSamples();

	/**
	 * Gets the measurement list tree node.
	 *
	 * @return The measurement list tree node.
	 */
	SeriesItemTreeNode getMeasurementListTreeNode();

	/**
	 * Gets the profile tree node.
	 *
	 * @return The profile tree node.
	 */
	SeriesItemTreeNode getProfileTreeNode();

	/**
	 * Gets the dataset tree node.
	 *
	 * @return The dataset tree node.
	 */
	SeriesItemTreeNode getDatasetTreeNode();

	/**
	 * Gets the sample group tree node.
	 *
	 * @param type
	 *            The type of sample tree node.
	 *
	 * @return The sample group tree node.
	 */
	SeriesItemTreeNode getSampleGroupTreeNode(String type);

	/**
	 * Gets the tree tree node.
	 *
	 * @param type
	 *            The type of tree.
	 *
	 * @return The tree tree node.
	 */
	SeriesItemTreeNode getTreeTreeNode(String type);

	/**
	 * Gets the pathway tree node.
	 *
	 * @return The pathway tree node.
	 */
	SeriesItemTreeNode getPathwayTreeNode();

	/**
	 * Gets the selected measurement list.
	 *
	 * @return The selected measurement list.
	 */
	IMeasurementList getSelectedMeasurementList();

	/**
	 * Gets the selected profile.
	 *
	 * @return The selected profile.
	 */
	IProfile getSelectedProfile();

	/**
	 * Gets the selected dataset.
	 *
	 * @return The selected dataset.
	 */
	IDataset getSelectedDataset();

	/**
	 * Gets the selected sample group.
	 *
	 * @return The selected sample group.
	 */
	ISampleGroup getSelectedSampleGroup();

	/**
	 * Gets the selected tree.
	 *
	 * @return The selected tree.
	 */
	ITree getSelectedTree();

	/**
	 * Gets the selected pathway.
	 *
	 * @return The selected pathway.
	 */
	IPathway getSelectedPathway();

	/**
	 * Checks if the series is locked or not.
	 *
	 * @return <code>true</code> if the series is locked.
	 */
	boolean isLocked();

	/**
	 * Gets the note of the series.
	 *
	 * @return The note.
	 */
	String getNote();

	/**
	 * Gets the files.
	 *
	 * @return The files.
	 */
	String[] getFiles();

	/**
	 * Adds a measurement list to measurement list tree.
	 *
	 * @param measurementList
	 *            The measurement list.
	 * @param path
	 *            The path string.
	 */
	void add(IMeasurementList measurementList, String path);

	/**
	 * Adds a measurement list to measurement list tree.
	 *
	 * @param measurementList
	 *            The measurement list.
	 * @param node
	 *            The series item tree node.
	 */
	void add(IMeasurementList measurementList, SeriesItemTreeNode node);

	/**
	 * Adds a measurement list to measurement list tree with a series item
	 * TreeNode.
	 *
	 * @param measurementList
	 *            The measurement list.
	 * @param node
	 *            The series item tree node.
	 */
	void addWithoutSavingTreeNode(IMeasurementList measurementList, SeriesItemTreeNode node);

	/**
	 * Adds a profile to profile tree.
	 *
	 * @param profile
	 *            The profile.
	 * @param path
	 *            The path string.
	 */
	void add(IProfile profile, String path);

	/**
	 * Adds a profile to profile tree.
	 *
	 * @param profile
	 *            The profile.
	 * @param node
	 *            The series item tree node.
	 */
	void add(IProfile profile, SeriesItemTreeNode node);

	/**
	 * Adds a profile to series with a series item TreeNode.
	 *
	 * @param profile
	 *            The profile.
	 * @param node
	 *            The series item tree node.
	 */
	void addWithoutSavingTreeNode(IProfile profile, SeriesItemTreeNode node);

	/**
	 * Adds the profiles.
	 *
	 * @param profiles
	 *            The profiles.
	 * @param name
	 *            The name.
	 * @param parentPath
	 *            The parent path.
	 */
	void add(IProfile profiles[], String name, String parentPath);

	/**
	 * Adds a dataset to dataset tree.
	 *
	 * @param dataset
	 *            The dataset.
	 * @param path
	 *            The path string.
	 */
	void add(IDataset dataset, String path);

	/**
	 * Adds the tree.
	 *
	 * @param tree
	 *            The tree.
	 * @param node
	 *            The series item tree node.
	 */
	void add(ITree tree, SeriesItemTreeNode node);

	/**
	 * Adds the pathway.
	 *
	 * @param pathway
	 *            The pathway.
	 * @param path
	 *            The path string.
	 */
	void add(IPathway pathway, String path);

	/**
	 * Adds the pathway.
	 *
	 * @param pathway
	 *            The pathway.
	 * @param node
	 *            The series item tree node.
	 */
	void add(IPathway pathway, SeriesItemTreeNode node);

	/**
	 * Adds the pathway.
	 *
	 * @param pathway
	 *            The pathway.
	 * @param node
	 *            The series item tree node.
	 */
	void addWithoutSavingTreeNode(IPathway pathway, SeriesItemTreeNode node);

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
	 *            The series item tree node.
	 */
	void add(String name, SeriesItemTreeNode node);

	/**
	 * Adds a new folder.
	 *
	 * @param name
	 *            The name of the folder.
	 * @param node
	 *            The series item tree node.
	 */
	void addWithoutSavingTreeNode(String name, SeriesItemTreeNode node);

	/**
	 * Removes the measurement list from measurement list tree.
	 *
	 * @param measurementList
	 *            The measurement list.
	 */
	void remove(IMeasurementList measurementList);

	/**
	 * Removes the profile from profile tree.
	 *
	 * @param profile
	 *            The profile.
	 */
	void remove(IProfile profile);

	/**
	 * Removes the dataset from dataset tree.
	 *
	 * @param dataset
	 *            The dataset.
	 */
	void remove(IDataset dataset);

	/**
	 * Removes the tree from tree.
	 *
	 * @param tree
	 *            The tree.
	 */
	void remove(ITree tree);

	/**
	 * Removes the pathway from pathway.
	 *
	 * @param pathway
	 *            The pathway.
	 */
	void remove(IPathway pathway);

	/**
	 * Removes the tree node.
	 *
	 * @param node
	 *            The series item tree node.
	 */
	void remove(SeriesItemTreeNode node);

	/**
	 * Deletes the measurement list.
	 *
	 * @param measurementList
	 *            The measurement list.
	 */
	void delete(IMeasurementList measurementList);

	/**
	 * Gets the MeasurementSelectionModel.
	 *
	 * @return The MeasurementSelectionModel.
	 */
	MeasurementSelectionModel getMeasurementSelectionModel();

	/**
	 * Gets the ISetupParameter array of the series properties.
	 *
	 * @return The ISetupParameter array.
	 */
	ISetupParameter[] getSetupParameters();

	/**
	 * Gets the platform.
	 *
	 * @return The platform.
	 */
	IPlatform getPlatform();

	/**
	 * Saves the tree node.
	 */
	void saveTreeNode();

	/**
	 * @param measurementList
	 *            The measurement list.
	 * @return <code>true</code> if the renaming was successful.
	 */
	boolean saveName(IMeasurementList measurementList);

	/**
	 * @param profile
	 *            The profile.
	 * @return <code>true</code> if the renaming was successful.
	 */
	boolean saveName(IProfile profile);

	/**
	 * @param tree
	 *            The tree.
	 * @return <code>true</code> if the renaming was successful.
	 */
	boolean saveName(ITree tree);

	/**
	 * @param pathway
	 *            The pathway.
	 * @return <code>true</code> if the renaming was successful.
	 */
	boolean saveName(IPathway pathway);

	/**
	 * Gets the signal axis map.
	 *
	 * @return The signal axis map.
	 */
	SignalAxisMap getSignalAxisMap();

	/**
	 * Gets the signal color range map.
	 *
	 * @return The signal color range map.
	 */
	SignalColorRangeMap getSignalColorRangeMap();

	/**
	 * Returns true if this series has chromosomal position information.
	 *
	 * @return Returns true if this series has chromosomal position information.
	 */
	boolean hasChromPosition();

	/**
	 * Checks if the series in continuous changing.
	 *
	 * @return <code>true</code> if the series in continuous changing.
	 */
	boolean isInContinuousChanging();

	/**
	 * Sets the series in continuous changing.
	 *
	 * @param inContinuousChanging
	 *            The series in continuous changing.
	 */
	void setInContinuousChanging(boolean inContinuousChanging);

	/**
	 * Duplicates this series to the specified destination.
	 *
	 * @param destination
	 *            The new file.
	 * @return true if the duplication was successful.
	 */
	boolean duplicate(String destination);

	/**
	 * Add and Remove samples.
	 *
	 * @param aliveSamples
	 *            The sample names.
	 */
	void addRemoveSamples(String[] aliveSamples);

	/**
	 * Remove existing measurements.
	 *
	 * @param node
	 *            The measurement list node
	 *
	 * @return Remove measurements
	 */
	String[] removeExistingMeasurementLists(SeriesItemTreeNode node);

	/**
	 * Selects the measurement list.
	 *
	 * @param measurementList
	 *            The measurement list
	 */
	void select(IMeasurementList measurementList);

	/**
	 * Selects the pathway.
	 *
	 * @param pathway
	 *            The pathway
	 */
	void select(IPathway pathway);
}
