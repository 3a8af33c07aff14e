/*
 * Moves a text field's caret back to position 0 when the field loses focus, so a long entry shows
 * its start again. The dialog argument is only checked for null and is not kept.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

import javax.swing.JTextField;

/**
 * テキストフィールドのフォーカスが外れた時にキャレットの位置をリセットするためのリスナーです。
 */
class CaretResetFocusAdapter extends FocusAdapter {

  /**
   * インスタンスを生成します。
   *
   * @param dialog ダイアログ
   */
  CaretResetFocusAdapter(final AdvancedFilterDialog dialog) {
    super();
    Objects.requireNonNull(dialog);
  }

  @Override
  public void focusLost(final FocusEvent event) {
    // The event source must be a JTextField, otherwise the cast throws.
    final var tf = (JTextField) event.getSource();
    tf.setCaretPosition(0);
  }
}
