/*
 * On permanent focus gain, selects all text so that typing replaces it; the component must be a
 * JTextField, and the holder argument goes unused.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class SelectAllOnFocusListener extends FocusAdapter {

    SelectAllOnFocusListener(AxisModelHolder controlPanel) {
        super();
    }

    @Override
    public void focusGained(final FocusEvent aEvent) {
        if (!aEvent.isTemporary()) {
            ((JTextField) aEvent.getComponent()).selectAll();
        }
    }
}
