/*
 * Keeps the IDataset this element refers to. setDataset accepts null and fires a "dataset"
 * property change carrying the old and new references.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

/**
 * {@link IDatasetElement}の抽象実装。
 */
public class AbstractDatasetElement extends AbstractModel implements IDatasetElement {

    private static final Logger logger = Logger.getLogger(AbstractDatasetElement.class.getName());

    private IDataset dataset;

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataset getDataset() {
        return dataset;
    }

    /**
     * Listeners get the event after the field already holds the new dataset.
     */
    public void setDataset(IDataset dataset) {
        IDataset old = this.dataset;
        this.dataset = dataset;
        firePropertyChange("dataset", old, dataset);
    }
}
