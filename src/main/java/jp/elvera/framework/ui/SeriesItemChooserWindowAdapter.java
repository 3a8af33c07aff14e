package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SeriesItemChooserWindowAdapter extends WindowAdapter {
    final SeriesItemChooser chooser;
    
    SeriesItemChooserWindowAdapter(SeriesItemChooser chooser) {
        this.chooser = chooser;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        // Sets 1, the same value CancelAction sets. Open and Save set 0.
        chooser.returnValue = 1;
    }
}
