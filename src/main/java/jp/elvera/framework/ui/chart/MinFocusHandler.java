/*
 * On a permanent focus loss, calls the editor's applyMinScope; temporary losses, such as the
 * window losing activation, change nothing.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MinFocusHandler extends FocusAdapter {
    final CorrelationScatterPlotAxisEditor owner;

    MinFocusHandler(CorrelationScatterPlotAxisEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (!e.isTemporary()) {
            owner.applyMinScope();
        }
    }

}
