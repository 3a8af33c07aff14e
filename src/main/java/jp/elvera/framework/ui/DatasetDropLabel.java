/*
 * A label that installs DatasetDropHandler on itself, shows the current dataset's icon and name,
 * and publishes each replacement as a DATASET_PROPERTY property change.
 */
package jp.elvera.framework.ui;

import java.util.logging.Logger;

import javax.swing.UIManager;

import jp.elvera.framework.model.IDataset;

public class DatasetDropLabel extends PlaceholderLabel {

    static final Logger LOGGER = Logger.getLogger(DatasetDropLabel.class.getName());
    public static final String DATASET_PROPERTY = "datasetDropLabel.dataset";
    private IDataset dataset;

    public DatasetDropLabel() {
        super();
        initLabel();
    }

    public DatasetDropLabel(IDataset dataset) {
        super();
        initLabel();
        setDataset(dataset);
    }

    private void initLabel() {
        setTransferHandler(new DatasetDropHandler(this));
    }

    public IDataset getDataset() {
        return dataset;
    }

    /**
     * A null dataset clears the icon and text, the field, and fires a change.
     */
    public void setDataset(IDataset dataset) {
        if (null != dataset) {
            setIcon(UIManager.getIcon("subio.dataSetIcon"));
            setText(dataset.getName());
        } else {
            setIcon(null);
            setText(null);
        }
        // The old value is read before the field is overwritten. firePropertyChange sends nothing
        // when old and new are equal or both null, so clearing an already empty label fires no
        // event.
        IDataset oldDataset = this.dataset;
        this.dataset = dataset;
        firePropertyChange(DATASET_PROPERTY, oldDataset, dataset);
    }
}
