/*
 * Redraws the scatter plot through updatePlot each time the listened component is resized, so the
 * plot follows the panel's new size.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class PanelResizeListener extends ComponentAdapter {
    final CorrelationScatterPlotPanel panel;

    PanelResizeListener(CorrelationScatterPlotPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        this.panel.updatePlot();
    }
}
