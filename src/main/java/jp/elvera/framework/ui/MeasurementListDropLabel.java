/*
 * Shows a measurement list as an icon and name on a placeholder label, and accepts drops through a
 * MeasurementListDropHandler. Each setMeasurementList call first updates the display, then fires a
 * change of MEASUREMENT_LIST_PROPERTY, so listeners learn of dropped or cleared lists.
 */
package jp.elvera.framework.ui;

import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.UIManager;

import jp.elvera.framework.model.IMeasurementList;

/**
 * Measurement ListをD&DするLabel
 * 
 *
 */
@SuppressWarnings("serial")
public class MeasurementListDropLabel extends PlaceholderLabel {
    
    final static Logger LOGGER = Logger.getLogger(MeasurementListDropLabel.class.getName());
    
    /**
     * Property name of the change events fired by setMeasurementList.
     */
    public static final String MEASUREMENT_LIST_PROPERTY = "measurementListDropLabel.region";

    /**
     * Measurement List
     */
    private IMeasurementList ml;

    /**
     * Constructor
     */
    public MeasurementListDropLabel() {
        super();
        initLabel();
    }

    /**
     * Constructor
     * 
     * @param ml
     */
    public MeasurementListDropLabel(final IMeasurementList ml) {
        super();
        initLabel();
        setMeasurementList(ml);
    }

    /**
     * 初期化
     */
    private void initLabel() {
        // The handler receives this label; both constructors install it before any list is shown.
        setTransferHandler(new MeasurementListDropHandler(this));
    }

    /**
     * Measurement Listを返します。
     * 
     * @return measurement list
     */
    public IMeasurementList getMeasurementList() {
        return ml;
    }

    /**
     * Measurement Listを設定します。
     * 
     * @param ml
     */
    public void setMeasurementList(final IMeasurementList ml) {
        // A null list clears the icon and text, as RegionLabel does.
        if (ml != null) {
            final Icon icon;
            // Lists that have values get a distinct icon. Both icons are looked up by key in
            // UIManager, which gives null for a key that is not installed.
            if (ml.hasValue()) {
                icon = UIManager.getIcon("subio.valuedMeasurementListIcon");
            } else {
                icon = UIManager.getIcon("subio.measurementListIcon");
            }
            setIcon(icon);
            // setText goes through PlaceholderLabel, so an empty name shows the placeholder in
            // gray and clears the icon set just above.
            setText(ml.getName());
        } else {
            setIcon(null);
            setText(null);
        }
        // The event fires after the field is updated. firePropertyChange sends nothing when the
        // old and new values are the same list.
        IMeasurementList oldValue = this.ml;
        this.ml = ml;
        firePropertyChange(MEASUREMENT_LIST_PROPERTY, oldValue, ml);
    }
}
