/*
 * Supplies the horizontal axis model to the inherited MinBoundCodec behavior, fetching it from the
 * holder's panel on every call.
 */
package jp.elvera.framework.ui.chart;

import jp.elvera.framework.model.SignalAxisModel;

class HorizontalAxisModelProvider extends MinBoundCodec {

    final AxisModelHolder controlPanel;

    HorizontalAxisModelProvider(final AxisModelHolder panel) {
        super(panel);
        controlPanel = panel;
    }

    @Override
    SignalAxisModel getAxisModel() {
        return controlPanel.panel.getHorizontalAxisModel();
    }
}
