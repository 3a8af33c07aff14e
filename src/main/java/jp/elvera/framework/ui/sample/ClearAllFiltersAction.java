/*
 * Empties every condition from the dialog's filterMap and rebuilds the filter panel, leaving the
 * dialog open.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to clear all current filters.
 * Used in {@link AdvancedFilterDialog}.
 */
final class ClearAllFiltersAction extends AbstractAction {
    final AdvancedFilterDialog dialog;

    ClearAllFiltersAction(AdvancedFilterDialog advancedFilterDialog) {
        super("Clear All");
        this.dialog = advancedFilterDialog;
        // Starts disabled, so the action does nothing until other code enables it.
        this.setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.dialog.filterMap.clear();
        this.dialog.rebuildFilterPanel();
    }
}
