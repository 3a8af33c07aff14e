package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {
    final SeriesItemChooser chooser;
    
    CancelAction(SeriesItemChooser chooser) {
        super("Cancel");
        this.chooser = chooser;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // CANCEL_OPTION marks the chooser as cancelled. The dialog is only hidden if it exists.
        chooser.returnValue = SeriesItemChooser.CANCEL_OPTION;
        if(chooser.dialog != null) {
            chooser.dialog.setVisible(false);
        }
    }
}
