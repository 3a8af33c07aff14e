/*
 * Saves each new lead selection path in the region chooser and enables the supplied action only
 * when the selected node allows children; clearing the selection disables it.
 */
package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.Action;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.RegionItemTreeNode;

class RegionChooserSelectionListener implements TreeSelectionListener {

    private final Action action;
    final RegionChooser chooser;

    RegionChooserSelectionListener(RegionChooser chooser, Action action) {
        super();

        Objects.requireNonNull(chooser);

        this.chooser = chooser;
        this.action = action;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        chooser.selectedPath = event.getNewLeadSelectionPath();
        if (chooser.selectedPath == null) {
            action.setEnabled(false);
            return;
        }

        // The cast assumes every node in the region tree is a RegionItemTreeNode.
        final RegionItemTreeNode node = (RegionItemTreeNode) chooser.selectedPath.getLastPathComponent();
        action.setEnabled(node.getAllowsChildren());
    }
}
