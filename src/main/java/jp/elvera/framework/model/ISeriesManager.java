package jp.elvera.framework.model;

import java.nio.file.Path;

import jp.elvera.framework.IListStore;

/**
 * <code>ISeriesManager</code> is an interface for Series Manager.
 *
 */
public interface ISeriesManager extends IListStore {
	// ----- Constants -----
	/** The selected measurement list property. */
	public static final String SELECTED_MEASUREMENT_LIST_PROPERTY = ISeries.SELECTED_MEASUREMENT_LIST_PROPERTY;

	/** The selected profile property. */
	public static final String SELECTED_PROFILE_PROPERTY = ISeries.SELECTED_PROFILE_PROPERTY;

	/** The selected dataset property. */
	public static final String SELECTED_DATASET_PROPERTY = ISeries.SELECTED_DATASET_PROPERTY;

	/** The selected sample group property. */
	public static final String SELECTED_SAMPLE_GROUP_PROPERTY = ISeries.SELECTED_SAMPLE_GROUP_PROPERTY;

	/** The selected tree property. */
	public static final String SELECTED_TREE_PROPERTY = ISeries.SELECTED_TREE_PROPERTY;

	/** The selected pathway property. */
	public static final String SELECTED_PATHWAY_PROPERTY = ISeries.SELECTED_PATHWAY_PROPERTY;

	/** The export progress property. */
	public static final String EXPORT_PROGRESS_PROPERTY = "exportProgress";

	// ----- Methods -----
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
	 * Changes the platform.
	 *
	 * @param platformName
	 *            The platform name.
	 */
	void platformChanged(String platformName);

	/**
	 * Loads the series specified by a given key.
	 *
	 * @param key
	 *            The series key.
	 * @return The series.
	 */
	ISeries load(String key);

	/**
	 * Unloads the series specified by a given key.
	 *
	 * @param key
	 *            The series key.
	 * @return The series.
	 */
	ISeries unload(String key);

	/**
	 * Exports the series to a file.
	 *
	 * @param key
	 *            The series key.
	 * @param file
	 *            The file.
	 */
	void export(String key, Path file);
}
