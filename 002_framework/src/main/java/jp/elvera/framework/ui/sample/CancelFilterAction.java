/*
 * Discards every filter in the dialog's map, sets the filtered flag to false and hides the dialog.
 * Unlike applying, cancelling leaves an empty map behind.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * フィルター設定を取り消すためのアクションです。
 */
final class CancelFilterAction extends AbstractAction {

  /**
   * 親のフィルター設定ダイアログです。
   */
  final AdvancedFilterDialog dialog;

  /**
   * 親のフィルター設定ダイアログをクローズ する アクションを生成します。
   *
   * @param dialog ダイアログ
   */
  CancelFilterAction(final AdvancedFilterDialog dialog) {
    super("Cancel");
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The map is emptied before the dialog is hidden, so nothing that runs after hiding sees the
    // old filters.
    dialog.filterMap.clear();
    dialog.filtered = false;
    dialog.setVisible(false);
  }
}
