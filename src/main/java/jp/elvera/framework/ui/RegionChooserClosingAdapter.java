package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

/**
 * Sets the same result code, CANCEL_OPTION, as RegionChooserCancelAction when the window closes.
 */
class RegionChooserClosingAdapter extends WindowAdapter {

    final RegionChooser chooser;

    RegionChooserClosingAdapter(RegionChooser chooser) {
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
