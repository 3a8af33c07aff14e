package jp.elvera.framework.model;

import java.util.List;
import java.util.Map;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;
import jp.elvera.framework.IPropertyChangeObservable;

/**
 * <code>IPlatform</code> is an interface for platform.
 *
 */
public interface IPlatform extends IIdentified, INamed, IPropertyChangeObservable {
	/**
	 * Property name used for change notifications of the gene name map, through the
	 * IPropertyChangeObservable this interface extends. Listeners match on this exact string, so
	 * renaming it requires updating every place that fires or listens for the event.
	 */
	public static final String GENE_NAME_MAP_PROPERTY = "geneNameMap";

	/**
	 * Gets the gene name map.
	 *
	 * @return The gene name map.
	 */
	Map getGeneNameMap();

	/**
	 * Gets the platform column data map.
	 *
	 * @param names
	 *            The column names.
	 * @return The platform data map.
	 */
	ColumnDataMap getPlatformColumnDataMap(String names[]);

	/**
	 * Gets the platform columns.
	 *
	 * @return The platform columns.
	 */
	SelectableColumnModel[] getPlatformColumns();

	/**
	 * Gets the columns.
	 *
	 * @return The columns.
	 */
	SelectableColumnModel[] getColumns();

	/**
	 * Adds the annotations.
	 *
	 * @param annotation
	 *            The column data map.
	 */
	void addAnnotations(ColumnDataMap annotation);

	/**
	 * Gets the gene name column name.
	 *
	 * @return The gene name column name.
	 */
	String getGeneNameColumnName();

	/**
	 * Gets the series names.
	 *
	 * @return The series names.
	 */
	String[] getSeriesNames();

	/**
	 * Gets the sample columns.
	 *
	 * @return The sample columns.
	 */
	SelectableColumnModel[] getSampleColumns();

	/**
	 * Gets the sample information map.
	 *
	 * @return The sample information map.
	 */
	Map getSampleInformationMap();

	/**
	 * Gets the series list.
	 *
	 * @return The series list.
	 */
	List getSeriesList();

	/**
	 * Adds the sample information.
	 *
	 * @param sampleName
	 *            The sample name.
	 * @param infoMap
	 *            The information map.
	 */
	void addSampleInformation(String sampleName, Map infoMap);

	/**
	 * Check if this platform has sample data.
	 *
	 * @return true if this platform has sample data.
	 */
	boolean hasSamples();
}
