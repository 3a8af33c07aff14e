/*
 * Removes the condition for one value of one column from the dialog's filterMap. If that column
 * has no conditions left, its entry is dropped as well, and then the filter panel is rebuilt.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

import jp.elvera.framework.ui.sample.AdvancedFilterDialog.Operator;

final class RemoveFilterAction extends AbstractAction {

    final AdvancedFilterDialog dialog;
    private final String columnName;
    private final Object value;

    RemoveFilterAction(AdvancedFilterDialog advancedFilterDialog, String columnName, Object value) {
        super("Remove");
        dialog = advancedFilterDialog;
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Requires columnName to still be present in filterMap, since get returns null for a
        // missing key.
        Map<Object, Operator> filter = dialog.filterMap.get(columnName);
        filter.remove(value);
        // Dropping the emptied map keeps filterMap free of columns that have no conditions.
        if (filter.isEmpty()){
            dialog.filterMap.remove(columnName);
        }
        dialog.rebuildFilterPanel();
    }
}
