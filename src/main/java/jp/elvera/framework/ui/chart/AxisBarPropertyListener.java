/*
 * Recomputes the axis bar's preferred size on any property change, then revalidates so layout
 * picks up the new size, and repaints.
 */
package jp.elvera.framework.ui.chart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class AxisBarPropertyListener implements PropertyChangeListener {

    final AxisBar axisBar;

    AxisBarPropertyListener(final AxisBar axisBar) {
        this.axisBar = axisBar;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent aEvt) {
        axisBar.calculatePreferredSize();
        axisBar.revalidate();
        axisBar.repaint();
    }
}
