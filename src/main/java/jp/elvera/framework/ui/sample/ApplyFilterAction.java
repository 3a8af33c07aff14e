/*
 * Accepts the filter by setting the dialog's filtered flag, then hides the dialog and leaves
 * filterMap intact for the caller to read.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Apply filter by closing dialog.
 */
final class ApplyFilterAction extends AbstractAction {
    final AdvancedFilterDialog dialog;

    ApplyFilterAction(AdvancedFilterDialog advancedFilterDialog) {
        super("Filter");
        this.dialog = advancedFilterDialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.dialog.filtered = true;
        this.dialog.setVisible(false);
    }
}
