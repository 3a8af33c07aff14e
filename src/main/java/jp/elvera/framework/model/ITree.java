/*
 * An interface that is Externalizable and also a dataset element, model and series element; it
 * exposes two string IDs, two SubioTreeNode accessors and a sample-tree check, plus five
 * property-name string constants.
 */
package jp.elvera.framework.model;

import java.io.Externalizable;

public interface ITree extends Externalizable, IDatasetElement, IModel, ISeriesElement {

	public static final String MEASUREMENT_LIST_ID_PROPERTY = "measurementListID";
	public static final String DATASET_ID_PROPERTY = "datasetID";
	public static final String MEASUREMENT_TREE_NODE_PROPERTY = "measurementTreeNode";
	public static final String SAMPLE_TREE_NODE_PROPERTY = "sampleTreeNode";
	public static final String SAMPLE_PROPERTY = "sample";

	public String getMeasurementListID();
	public String getDatasetID();

	public SubioTreeNode getMeasurementTreeNode();
	public SubioTreeNode getSampleTreeNode();
	public boolean hasSampleTree();
}
