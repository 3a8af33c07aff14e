/*
 * Adds one filter condition to an AdvancedFilterDialog from its column, operator and value combo
 * boxes. The condition goes into the dialog's filterMap, keyed by the column's text, where each
 * column holds a sorted map from value to operator. The dialog's filter panel is rebuilt
 * afterwards.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;

import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.sample.AdvancedFilterDialog.Operator;

@SuppressWarnings("unchecked")
final class AddFilterAction extends AbstractAction {
    final AdvancedFilterDialog dialog;

    AddFilterAction(AdvancedFilterDialog advancedFilterDialog) {
        super("Add");
        this.dialog = advancedFilterDialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object selectedItem = dialog.columnComboBoxModel.getSelectedItem();
        // Nothing is added unless all three combo boxes have a selection, because each null check
        // returns before filterMap is touched.
        if (Objects.isNull(selectedItem)) {
            return;
        }
        SelectableColumnModel columnModel = (SelectableColumnModel) selectedItem;

        selectedItem = dialog.operatorComboBoxModel.getSelectedItem();
        if (Objects.isNull(selectedItem)) {
            return;
        }
        Operator operator = (Operator) selectedItem;

        selectedItem = dialog.columnValueComboBoxModel.getSelectedItem();
        if (Objects.isNull(selectedItem)) {
            return;
        }
        Object value = selectedItem;
        // The column's toString result is the key, so two column models with the same text share
        // one entry.
        String columnName = columnModel.toString();

        if (dialog.filterMap.containsKey(columnName)) {
            Map<Object, Operator> filterValueMap = dialog.filterMap.get(columnName);
            // A value already present keeps its first operator, and a second add of that value
            // with another operator is ignored.
            if (!filterValueMap.containsKey(value)) {
                filterValueMap.put(value, operator);
            }
        } else {
            // TreeMap sorts by natural ordering, so all values filed under one column must be
            // mutually Comparable.
            SortedMap<Object, Operator> filterValueMap = new TreeMap<>();
            filterValueMap.put(value, operator);
            dialog.filterMap.put(columnName, filterValueMap);
        }

        dialog.rebuildFilterPanel();
    }
}
