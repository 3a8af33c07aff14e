/*
 * Records CANCEL_OPTION as the region chooser's result and hides its dialog without disposing it.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class RegionChooserCancelAction extends AbstractAction {

    final RegionChooser chooser;

    RegionChooserCancelAction(RegionChooser chooser) {
        super("Cancel");

        Objects.requireNonNull(chooser);

        this.chooser = chooser;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The cancel result is recorded even when no dialog exists.
        chooser.returnValue = RegionChooser.CANCEL_OPTION;
        if (chooser.dialog != null) {
            // Hiding a modal dialog ends its blocking setVisible(true) call, which returns control
            // to the code that showed it.
            chooser.dialog.setVisible(false);
        }
    }
}
