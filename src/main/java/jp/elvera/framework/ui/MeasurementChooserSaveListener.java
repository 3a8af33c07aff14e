/*
 * Keeps a measurement-list chooser's save action in step with the tree selection and saves the new
 * lead path in the chooser. Selecting a folder enables save only when a name has been typed.
 * Selecting any other node copies its name into the name field and enables save, except for the
 * node whose ID is All Measurements, which keeps save disabled.
 */
package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

class MeasurementChooserSaveListener implements TreeSelectionListener {

    final MeasurementListChooser chooser;

    MeasurementChooserSaveListener(MeasurementListChooser chooser) {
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

        final SeriesItemTreeNode node = (SeriesItemTreeNode) chooser.selectedPath.getLastPathComponent();

        switch (node.getKind()) {
        case FOLDER:
            // isNotEmpty counts a null name or a zero-length name as missing.
            chooser.saveAction.setEnabled(StringUtils.isNotEmpty(chooser.nameField.getText()));
            break;

        default:
            if (Objects.equals(node.getID(), "All Measurements")) {
                chooser.saveAction.setEnabled(false);
            } else {
                chooser.nameField.setText(node.getName());
                chooser.saveAction.setEnabled(true);
            }
            break;
        }
    }
}
