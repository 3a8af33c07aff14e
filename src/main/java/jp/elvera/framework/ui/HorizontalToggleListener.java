/*
 * Forwards every action event to the pane's toggle method without looking at the event itself.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HorizontalToggleListener implements ActionListener {

    final HorizontalDisclosurePane pane;

    HorizontalToggleListener(HorizontalDisclosurePane instance) {
        this.pane = instance;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        pane.toggle();
    }

}
