/*
 * Keeps the ISeries this element refers to. setSeries accepts null and fires a "series" property
 * change carrying the old and new references.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

/**
 * {@link ISeriesElement}の抽象実装。
 */
public abstract class AbstractSeriesElement extends AbstractModel implements ISeriesElement {

    private static final Logger logger = Logger.getLogger(AbstractSeriesElement.class.getName());

    private ISeries series;

    /**
     * {@inheritDoc}
     */
    @Override
    public ISeries getSeries() {
        return series;
    }

    /**
     * Listeners get the event after the field already holds the new series.
     */
    public void setSeries(ISeries series) {
        ISeries old = this.series;
        this.series = series;
        firePropertyChange("series", old, series);
    }
}
