/*
 * Handles the colour window's OK and Cancel buttons. It records which one was pressed in
 * window.saved, hides window.window, then posts a WINDOW_CLOSING event for it so its window
 * listeners run as if the user had closed it.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Objects;

class DialogButtonListener implements ActionListener {
    final ColorByParameterWindow window;

    DialogButtonListener(ColorByParameterWindow window) {
        Objects.requireNonNull(window);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any other source leaves saved unchanged, but the window is still hidden and closed.
        if(e.getSource() == this.window.okButton) {
            ColorByParameterWindow.logger.fine("ok button is clicked");
            this.window.saved = true;
        } else if(e.getSource() == this.window.cancelButton) {
            ColorByParameterWindow.logger.fine("cancel button is clicked");
            this.window.saved = false;
        }

        this.window.window.setVisible(false);

        // postEvent only queues the event, so the closing listeners run later on the event thread,
        // after this method returns.
        WindowEvent wev = new WindowEvent(this.window.window, WindowEvent.WINDOW_CLOSING);
        this.window.window.getToolkit().getSystemEventQueue().postEvent(wev);
    }
}
