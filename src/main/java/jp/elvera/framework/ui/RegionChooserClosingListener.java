package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

/**
 * Closing the window sets the same result code, CANCEL_OPTION, as RegionChooserCancelAction.
 */
class RegionChooserClosingListener extends WindowAdapter {

    final RegionChooser chooser;

    RegionChooserClosingListener(RegionChooser chooser) {
        super();

        Objects.requireNonNull(chooser);

        this.chooser = chooser;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        // closing the window counts as cancel
        chooser.returnValue = RegionChooser.CANCEL_OPTION;
    }

}
