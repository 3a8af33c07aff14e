/*
 * Swing action labelled "New Folder" that hands each invocation to the chooser's addNewFolder
 * method and keeps no state of its own.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NewFolderAction extends AbstractAction {
    final SeriesItemChooser chooser;
    
    NewFolderAction(SeriesItemChooser chooser) {
        super("New Folder");
        this.chooser = chooser;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        chooser.addNewFolder();
    }
}
