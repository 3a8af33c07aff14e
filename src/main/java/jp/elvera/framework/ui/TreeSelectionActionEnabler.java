/*
 * Records the new lead selection path on the chooser and enables the given action only while that
 * path ends in a node that allows children.
 */
package jp.elvera.framework.ui;

import javax.swing.Action;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

class TreeSelectionActionEnabler implements TreeSelectionListener {
    
    private final Action action;
    final SeriesItemChooser chooser;
    
    
    TreeSelectionActionEnabler(SeriesItemChooser chooser, Action action) {
        this.chooser = chooser;
        this.action = action;
    }
    
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        chooser.selectedPath = e.getNewLeadSelectionPath();
        // A cleared selection stores null on the chooser and disables the action.
        if(chooser.selectedPath == null) {
            action.setEnabled(false);
            return;
        }
        
        action.setEnabled(((SeriesItemTreeNode)chooser.selectedPath.getLastPathComponent()).getAllowsChildren());
    }
}
