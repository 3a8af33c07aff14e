/*
 * Focus listener that moves a text field's caret to position 0 when the field loses focus, so its
 * text shows from the start again.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class CaretResetOnFocusLost extends FocusAdapter {
    final AdvancedFilterDialog dialog;
    CaretResetOnFocusLost(AdvancedFilterDialog dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * The event source is cast to JTextField, so this listener must only be registered on
     * JTextField components or a ClassCastException results.
     */
    @Override
    public void focusLost(FocusEvent focusEvent)
    {
        // テキストフィールドからフォーカスが消えたら、テキストフィールドの文字列は左端にスクロールさせる
        ((JTextField)focusEvent.getSource()).setCaretPosition(0);
    }
}
