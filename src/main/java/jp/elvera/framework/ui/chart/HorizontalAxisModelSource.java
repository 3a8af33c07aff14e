/*
 * Supplies the horizontal axis model to the inherited MaxBoundCodec behavior, fetching it from the
 * holder's panel on every call.
 */
package jp.elvera.framework.ui.chart;

import jp.elvera.framework.model.SignalAxisModel;

class HorizontalAxisModelSource extends MaxBoundCodec {

    final AxisModelHolder controlPanel;

    HorizontalAxisModelSource(final AxisModelHolder panel) {
        super(panel);
        controlPanel = panel;
    }

    @Override
    SignalAxisModel getAxisModel() {
        return controlPanel.panel.getHorizontalAxisModel();
    }

}
