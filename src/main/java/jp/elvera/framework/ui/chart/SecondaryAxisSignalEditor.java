/*
 * Ties the shared signal axis editor behaviour to the secondary axis. getSignalAxisModel returns
 * the secondary axis model from the owner's editor on each call.
 */
package jp.elvera.framework.ui.chart;

import java.util.Objects;

import jp.elvera.framework.model.SignalAxisModel;

@SuppressWarnings("serial")
class SecondaryAxisSignalEditor
    extends BaseSignalAxisEditor
{
    final AxisSettingsPanel owner;

    SecondaryAxisSignalEditor(AxisSettingsPanel owner) {
        super(owner);
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    SignalAxisModel getSignalAxisModel() {
        return this.owner.editor.getSecondaryAxisModel();
    }

}
