/*
 * An action that closes the given window by first hiding it and then disposing of it, whatever
 * event triggers it.
 */
package jp.elvera.framework.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseWindowAction extends AbstractAction {

    private final Window window;

    CloseWindowAction(Window window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.setVisible(false);
        window.dispose();
    }

}
