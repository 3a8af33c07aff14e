/*
 * Saves the new lead selection path in the profile chooser and updates its save action. Clearing
 * the selection disables save. A folder enables save only when a name has been typed. A profile
 * copies its name into the name field and enables save.
 */
package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

class ProfileChooserSaveListener implements TreeSelectionListener {

    final ProfileChooser chooser;

    ProfileChooserSaveListener(ProfileChooser chooser) {
        super();

        Objects.requireNonNull(chooser);

        this.chooser = chooser;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        chooser.selectedPath = event.getNewLeadSelectionPath();
        if (chooser.selectedPath == null) {
            chooser.saveAction.setEnabled(false);
            return;
        }

        SeriesItemTreeNode node = (SeriesItemTreeNode) chooser.selectedPath.getLastPathComponent();

        switch (node.getKind()) {
        case FOLDER:
            chooser.saveAction.setEnabled(StringUtils.isNotEmpty(chooser.nameField.getText()));
            break;
        case PROFILE:
            chooser.nameField.setText(node.getName());
            chooser.saveAction.setEnabled(true);
            break;
        // Other node kinds leave the save action as the previous selection left it.
        default:
            break;
        }
    }
}
