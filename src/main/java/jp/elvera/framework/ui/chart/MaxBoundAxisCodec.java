/*
 * Binds the shared max-bound text formatting and parsing to the vertical axis model, which is read
 * from the owner's panel on every call.
 */
package jp.elvera.framework.ui.chart;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * Concrete codec bound to the vertical axis model.
 */
class MaxBoundAxisCodec extends MaxBoundCodec {
    final AxisModelHolder owner;

    MaxBoundAxisCodec(final AxisModelHolder owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    SignalAxisModel getAxisModel() {
        return this.owner.panel.getVerticalAxisModel();
    }
}
