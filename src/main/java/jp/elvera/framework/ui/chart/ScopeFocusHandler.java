/*
 * On a permanent focus loss, calls the editor's applyMaxScope; temporary losses, such as the
 * window losing activation, are skipped.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ScopeFocusHandler extends FocusAdapter {
    final CorrelationScatterPlotAxisEditor owner;

    ScopeFocusHandler(CorrelationScatterPlotAxisEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (!e.isTemporary()) {
            owner.applyMaxScope();
        }
    }

}
