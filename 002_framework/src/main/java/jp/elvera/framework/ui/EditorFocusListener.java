/*
 * Commits and closes the column-header name editor when it loses focus by calling the owner's
 * saveAndClose, which copies the typed text into the header check box; gaining focus does nothing.
 */
package jp.elvera.framework.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class EditorFocusListener implements FocusListener {

    final ColumnHeaderMouseListener owner;

    EditorFocusListener(ColumnHeaderMouseListener owner) {
        super();

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        LookupPage2.LOGGER.fine("focusLost in");

        owner.saveAndClose();
    }

}
