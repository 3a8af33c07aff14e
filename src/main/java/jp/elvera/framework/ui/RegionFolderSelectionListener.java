/*
 * Tracks selection in the window's region tree: selecting a folder enables the set button and
 * records that folder as the selected node, while any other kind of node disables the button.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.RegionItemTreeNode;

class RegionFolderSelectionListener implements TreeSelectionListener {
    final SetByRegionFolderWindow window;
    
    RegionFolderSelectionListener(SetByRegionFolderWindow window) {
        this.window = window;
    }
    
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = window.tree.getSelectionPath();
        // A cleared selection returns early, leaving the button state and the recorded node
        // unchanged.
        if(path == null) { // clear selection
            return;
        }
        
        RegionItemTreeNode node = (RegionItemTreeNode)path.getLastPathComponent();
        if(node == null) {
            return;
        }
        SetByRegionFolderWindow.logger.fine("name=" + node.getName());
        
        if(node.getKind() == RegionItemTreeNode.Kind.FOLDER) {
            window.setButton.setEnabled(true);
            window.selectedNode = node;
        } else {
            // The previously recorded folder is kept even though the button is now disabled.
            window.setButton.setEnabled(false);
        }
    }
}
