/*
 * Background task that gathers the regions directly under the window's selected folder into the
 * window's region list and marks the window as set when any were found. The constructor shows a
 * mouse interceptor over the window, and done() hides the window and removes the interceptor even
 * when the background step failed, so input stays blocked only while the worker runs.
 */
package jp.elvera.framework.ui;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.SwingWorker;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

class RegionFolderSaveWorker extends SwingWorker {
    
    final SetByRegionFolderWindow window;
    
    RegionFolderSaveWorker(SetByRegionFolderWindow window) {
        this.window = window;
        
        FrameworkComponentUtilities.showMouseInterceptor(window);
    }
    
    @Override
    protected Object doInBackground() {
        IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
        // Only children whose isRegion is true are kept, each looked up by its ID in the
        // platform's region tree; nested folders are not descended into.
        window.regionList = RegionItemTreeNode
            .stream(window.selectedNode.children())
            .filter(RegionItemTreeNode::isRegion)
            .map(node -> regionTree.getRegion(node.getID()))
            .collect(Collectors.toList());
        
        if(window.regionList.size() > 0) {
            window.isSet = true;
        }
        
        return null;
    }

    @Override
    protected void done() {
        try {
            // get() rethrows any failure from doInBackground; it is logged, and the window is
            // hidden regardless.
            this.get();
        } catch(InterruptedException ex) {
            SetByRegionFolderWindow.logger.log(Level.WARNING, "Failed to save regions.", ex);
        } catch(ExecutionException ex) {
            SetByRegionFolderWindow.logger.log(Level.WARNING, "Failed to save regions.", ex.getCause());
        }
        
        window.setVisible(false);
        FrameworkComponentUtilities.hideMouseInterceptor();
    }
    
}
