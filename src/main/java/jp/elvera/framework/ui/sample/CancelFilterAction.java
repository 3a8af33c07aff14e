package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Cancel filter by clearing it and closing dialog.
 * Used in {@link AdvancedFilterDialog}.
 */
final class CancelFilterAction extends AbstractAction {
    final AdvancedFilterDialog dialog;

    CancelFilterAction(AdvancedFilterDialog advancedFilterDialog) {
        super("Cancel");
        this.dialog = advancedFilterDialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Clears every filter, including ones added before this dialog was opened, and resets the
        // filtered flag.
        this.dialog.filterMap.clear();
        this.dialog.filtered = false;
        // The dialog is hidden, not disposed, so it can be shown again with the same state.
        this.dialog.setVisible(false);
    }
}
