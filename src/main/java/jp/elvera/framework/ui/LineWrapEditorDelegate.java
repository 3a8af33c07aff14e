package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * Editing logic for LineWrapTableCellEditor. The cell value lives in the editor's text area.
 */
class LineWrapEditorDelegate implements ActionListener, ItemListener {

    final LineWrapTableCellEditor editor;

    LineWrapEditorDelegate(LineWrapTableCellEditor instance) {
        this.editor = instance;
    }

    /**
     * Returns the value contained in the editor
     *
     * @return the value contained in the editor
     */
    public Object getValue() {
        return editor.textArea.getText();
    }

    /**
     * Sets the value of this cell.
     *
     * @param value
     *            the new value of this cell
     */
    public void setValue(Object value) {
        // Null is shown as empty text and other values go through toString, so getValue always
        // yields a String.
        editor.textArea.setText((value != null) ? value.toString() : ""); // NL-$NON-NLS-1$$
    }

    /**
     * For a <code>MouseEvent</code>, returns true if the necessary number of
     * clicks have occurred. For a <code>KeyEvent</code>, returns false if it is
     * the meta key pressed with the shortcut modifier. Otherwise returns true.
     *
     * @return true if cell is ready for editing, false otherwise
     * @see #shouldSelectCell
     */
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            // Mouse events start editing once the click count reaches clickCountToStart, e.g. a
            // setting of 2 needs a double click.
            return editor.clickCountToStart <= ((MouseEvent) anEvent).getClickCount();
        } else if (anEvent instanceof KeyEvent) {
            var ke = (KeyEvent) anEvent;
            // Among key events, only Meta pressed together with the shortcut modifier is refused.
            // Every other key starts editing.
            return !(ke.getKeyCode() == KeyEvent.VK_META && FrameworkComponentUtilities.isShortcutModifier(ke));
        }
        return true;
    }

    /**
     * Returns true to indicate that the editing cell may be selected.
     *
     * @return true
     * @see #isCellEditable
     */
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Returns true to indicate that editing has begun.
     *
     * @param anEvent
     *            event to respond to
     */
    public boolean startCellEditing(EventObject anEvent) {
        return true;
    }

    /**
     * Stops editing and returns true to indicate that editing has stopped.
     * This method calls <code>fireEditingStopped</code>.
     *
     * @return true
     */
    public boolean stopCellEditing() {
        // The table reference is cleared before listeners are notified, both here and on cancel.
        editor.table = null;
        editor.fireEditingStopped();
        return true;
    }

    /**
     * Cancels editing. This method calls <code>fireEditingCanceled</code>.
     */
    public void cancelCellEditing() {
        editor.table = null;
        editor.fireEditingCanceled();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both action events and item changes commit the edit.
        editor.stopCellEditing();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        editor.stopCellEditing();
    }

}
