/*
 * Sets the dialog's filtered flag to true and hides the dialog, leaving the filter map as it was
 * built.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * フィルターを適用するためのアクションです。
 */
final class ApplyFilterAction extends AbstractAction {

  /**
   * 親のフィルター設定ダイアログです。
   */
  final AdvancedFilterDialog dialog;

  /**
   * 親のフィルター設定ダイアログをクローズ する アクションを生成します。
   *
   * @param dialog ダイアログ
   */
  ApplyFilterAction(final AdvancedFilterDialog dialog) {
    super("Filter");
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The flag is set before hiding, so it is already true by the time the dialog stops being
    // visible.
    dialog.filtered = true;
    dialog.setVisible(false);
  }
}
