/*
 * Saves each new lead selection path in the profile chooser and enables its open action only when
 * the node's isKindOfProfile check holds; clearing the selection disables it.
 */
package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

class ProfileChooserOpenListener implements TreeSelectionListener {

    final ProfileChooser chooser;

    ProfileChooserOpenListener(ProfileChooser chooser) {
        super();

        Objects.requireNonNull(chooser);

        this.chooser = chooser;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        chooser.selectedPath = event.getNewLeadSelectionPath();
        if (chooser.selectedPath == null) {
            chooser.openAction.setEnabled(false);
            return;
        }

        // The cast assumes every node in the tree is a SeriesItemTreeNode.
        final SeriesItemTreeNode node = (SeriesItemTreeNode) chooser.selectedPath.getLastPathComponent();

        chooser.openAction.setEnabled(node.isKindOfProfile());
    }
}
