package jp.elvera.framework.ui.sample;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Focus listener for a column filter text field.
 * Used in {@link AdvancedFilterDialog}.
 *
 * When focus is lost, resets the caret position to the start of the field.
 */
class FilterFieldFocusListener extends FocusAdapter {

    FilterFieldFocusListener(AdvancedFilterDialog advancedFilterDialog) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // The listener must be attached only to JTextFields, or this cast throws.
        JTextField tf = (JTextField) e.getSource();
        // Moves the caret to the start so the field shows the beginning of long text after focus
        // leaves it.
        tf.setCaretPosition(0);
    }

}
