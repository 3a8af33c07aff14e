/*
 * "Open" action that starts disabled; when fired it sets the chooser's result to 0 and hides the
 * chooser's dialog if one exists.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenAction extends AbstractAction {
    final SeriesItemChooser chooser;
    
    OpenAction(SeriesItemChooser chooser) {
        super("Open");
        this.chooser = chooser;
        
        setEnabled(false);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        chooser.result = 0;
        if(chooser.dialog != null) {
            chooser.dialog.setVisible(false);
        }
    }
}
