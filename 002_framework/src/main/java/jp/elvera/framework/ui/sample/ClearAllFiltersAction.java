/*
 * Empties the dialog's whole filter map and redraws the filter list. Unlike cancelling, the dialog
 * stays open and its filtered flag is left unchanged.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * フィルターを全てクリアするためのアクションです。
 */
final class ClearAllFiltersAction extends AbstractAction {

  /**
   * 親のフィルター設定ダイアログです。
   */
  final AdvancedFilterDialog dialog;

  /**
   * 親のフィルター設定ダイアログに追加する アクションを生成します。
   *
   * @param dialog ダイアログ
   */
  ClearAllFiltersAction(final AdvancedFilterDialog dialog) {
    super("Clear All");
    this.dialog = Objects.requireNonNull(dialog);
    // The action starts disabled, and this class never enables it itself.
    setEnabled(false);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    dialog.filterMap.clear();
    dialog.refreshFilters();
  }
}
