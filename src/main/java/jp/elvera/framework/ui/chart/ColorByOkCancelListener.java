/*
 * Records in owner.saved whether OK or cancel was pressed, hides the window, then posts a
 * WINDOW_CLOSING event so the window's closing listeners run as they would for a user close.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

class ColorByOkCancelListener implements ActionListener {
    final ColorByParameterWindow owner;

    ColorByOkCancelListener(ColorByParameterWindow owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        if (ae.getSource() == owner.okButton) {
            ColorByParameterWindow.logger.fine("ok button is clicked");
            owner.saved = true;
        } else if (ae.getSource() == owner.cancelButton) {
            ColorByParameterWindow.logger.fine("cancel button is clicked");
            owner.saved = false;
        }
        // Any other source leaves saved untouched but still closes the window.
        owner.window.setVisible(false);

        // send a WINDOW_CLOSING event
        WindowEvent event = new WindowEvent(owner.window,
                WindowEvent.WINDOW_CLOSING);
        // The event is posted rather than dispatched, so its listeners run after this method
        // returns.
        owner.window.getToolkit().getSystemEventQueue().postEvent(event);

    }
}
