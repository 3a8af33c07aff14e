/*
 * Removes the filter for one value of one column from the dialog's filter map, then redraws the
 * list. Each instance is bound at construction to a single column name and value. When the
 * column's last value goes, the column entry is dropped too, so the outer map holds no empty inner
 * maps.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * フィルターを削除するためのアクションです。
 */
final class RemoveFilterAction extends AbstractAction {

  /**
   * 親のフィルター設定ダイアログです。
   */
  final AdvancedFilterDialog dialog;

  /**
   * 削除するフィルターが対応する カラム名です。
   */
  private final String columnName;

  /**
   * 削除するフィルターの値です。
   */
  private final Object value;

  /**
   * 親のフィルター設定ダイアログからフィルターを削除します。
   *
   * @param dialog     ダイアログ
   * @param columnName フィルターが対応するカラム名
   * @param key        削除するフィルターの値
   */
  RemoveFilterAction(final AdvancedFilterDialog dialog, final String columnName, final Object key) {
    super("Remove");
    this.dialog = Objects.requireNonNull(dialog);
    this.columnName = columnName;
    value = key;
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    // The column must still be in the map when this runs, because get would return null and the
    // following remove would throw a NullPointerException.
    @SuppressWarnings("unchecked")
    final var map = (Map<Object, AdvancedFilterDialog.Operator>) dialog.filterMap.get(columnName);
    map.remove(value);
    // For example, a column holding values A and B keeps its entry after A is removed and loses it
    // after B is removed.
    if (map.isEmpty()) {
      dialog.filterMap.remove(columnName);
    }
    dialog.refreshFilters();
  }
}
