/*
 * When the attached field loses focus permanently, asks the owning AxisSettingsPanel to refresh
 * the dialog state. Temporary losses, such as switching to another window, are ignored.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

class DialogFocusListener extends FocusAdapter {
    final AxisSettingsPanel owner;

    DialogFocusListener(AxisSettingsPanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e.isTemporary())
            return;

        // ダイアログの状態を変更する
        this.owner.updateDialogState();
    }
}
