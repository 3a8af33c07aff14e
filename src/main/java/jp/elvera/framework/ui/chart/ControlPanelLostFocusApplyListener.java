/*
 * When focus leaves permanently, and not temporarily as during a window switch or popup, tells the
 * holder to apply its edited axis values.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ControlPanelLostFocusApplyListener extends FocusAdapter {

    final AxisModelHolder controlPanel;

    ControlPanelLostFocusApplyListener(final AxisModelHolder controlPanel) {
        super();
        this.controlPanel = controlPanel;
    }

    @Override
    public void focusLost(final FocusEvent aEvent) {
        if (!aEvent.isTemporary()) {
            controlPanel.apply();
        }
    }
}
