/*
 * Ties the shared signal axis panel to the primary axis. getSignalAxisModel fetches the owner's
 * editor's primary axis model on every call rather than keeping its own copy.
 */
package jp.elvera.framework.ui.chart;

import java.util.Objects;

import jp.elvera.framework.model.SignalAxisModel;

@SuppressWarnings("serial")
class PrimaryAxisSignalPanel extends BaseSignalAxisPanel {

    final AxisSettingsPanel owner;

    PrimaryAxisSignalPanel(AxisSettingsPanel owner) {
        super(owner);
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    SignalAxisModel getSignalAxisModel() {
        return this.owner.editor.getPrimaryAxisModel();
    }

}
