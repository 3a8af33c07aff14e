/*
 * Adds one filter entry to the dialog's shared filter map from the column, operator and value
 * selections, then asks the dialog to redraw its filter list. The map is keyed by the column's
 * text. For each column it holds a sorted map from value to operator, and the first value added
 * for a column creates that inner map.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * フィルターを追加するためのアクションです。
 */
final class AddFilterAction extends AbstractAction {

  /**
   * 親のフィルター設定ダイアログです。
   */
  final AdvancedFilterDialog dialog;

  /**
   * 親のフィルター設定ダイアログに追加する アクションを生成します。
   *
   * @param dialog ダイアログ
   */
  AddFilterAction(final AdvancedFilterDialog dialog) {
    super("Add");
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // If any of the three selections is null, the action ends without touching the map or
    // redrawing.
    final var column = (SelectableColumnModel) dialog.columnComboBoxModel.getSelectedItem();
    if (Objects.isNull(column)) {
      return;
    }
    final var op = (AdvancedFilterDialog.Operator) dialog.operatorComboBoxModel.getSelectedItem();
    if (Objects.isNull(op)) {
      return;
    }
    final var value = dialog.columnValueComboBoxModel.getSelectedItem();
    if (Objects.isNull(value)) {
      return;
    }
    final var name = column.toString();
    // A value already present keeps its first operator, so adding the same value again with
    // another operator changes nothing.
    if (dialog.filterMap.containsKey(name)) {
      @SuppressWarnings("unchecked")
      final var map = (Map<Object, AdvancedFilterDialog.Operator>) dialog.filterMap.get(name);
      if (!map.containsKey(value)) {
        map.put(value, op);
      }
    } else {
      // TreeMap orders the values by natural ordering, so values added for one column must be
      // comparable with each other.
      final SortedMap<Object, AdvancedFilterDialog.Operator> map = new TreeMap<>();
      map.put(value, op);
      dialog.filterMap.put(name, map);
    }
    dialog.refreshFilters();
  }
}
