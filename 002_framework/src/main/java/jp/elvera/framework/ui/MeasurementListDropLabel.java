/*
 * Shows a measurement list as a label and accepts drops of one. Each instance installs a
 * MeasurementListDropHandler as its transfer handler, and setMeasurementList updates the icon and
 * text and then fires MEASUREMENT_LIST_PROPERTY so listeners learn of the change.
 */
package jp.elvera.framework.ui;

import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.UIManager;

import jp.elvera.framework.model.IMeasurementList;

public class MeasurementListDropLabel extends PlaceholderLabel {

    static final Logger LOGGER = Logger.getLogger(MeasurementListDropLabel.class.getName());

    public static final String MEASUREMENT_LIST_PROPERTY = "measurementListDropLabel.region";
    
    private IMeasurementList ml;

    public MeasurementListDropLabel() {
        super();
        installTransferHandler();
    }
    
    public MeasurementListDropLabel(IMeasurementList ml) {
        super();
        installTransferHandler();
        setMeasurementList(ml);
    }

    private void installTransferHandler() {
        setTransferHandler(new MeasurementListDropHandler(this));
    }

    public IMeasurementList getMeasurementList() {
        return ml;
    }

    /**
     * A null list leaves the previous icon and text on screen but still clears the field and fires
     * the event. A non-null list gets the valued icon only when hasValue() is true.
     */
    public void setMeasurementList(IMeasurementList dml) {
        if (dml != null) {
            Icon icon;
            if (dml.hasValue()) {
                icon = UIManager.getIcon("subio.valuedMeasurementListIcon");
            } else {
                icon = UIManager.getIcon("subio.measurementListIcon");
            }
            setIcon(icon);
            setText(dml.getName());
        }

        IMeasurementList oldML = ml;
        this.ml = dml;
        firePropertyChange(MEASUREMENT_LIST_PROPERTY, oldML, ml);
    }
}
