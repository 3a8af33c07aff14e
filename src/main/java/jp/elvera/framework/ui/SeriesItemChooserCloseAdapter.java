package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SeriesItemChooserCloseAdapter extends WindowAdapter {
    final SeriesItemChooser chooser;
    
    SeriesItemChooserCloseAdapter(SeriesItemChooser chooser) {
        this.chooser = chooser;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        // Sets CANCEL_OPTION, the same value CancelAction sets. Open and Save set APPROVE_OPTION.
        chooser.returnValue = SeriesItemChooser.CANCEL_OPTION;
    }
}
