/*
 * Saves each new lead selection path in the measurement-list chooser and enables its open action
 * only when the node's isKindOfMeasurementList check holds.
 */
package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

class MeasurementChooserOpenListener implements TreeSelectionListener {

    final MeasurementListChooser chooser;

    MeasurementChooserOpenListener(MeasurementListChooser chooser) {
        super();

        Objects.requireNonNull(chooser);

        this.chooser = chooser;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        chooser.selectedPath = event.getNewLeadSelectionPath();
        // Clearing the selection gives a null lead path, which disables open and skips the node
        // cast.
        if (chooser.selectedPath == null) {
            chooser.openAction.setEnabled(false);
            return;
        }

        final SeriesItemTreeNode node = (SeriesItemTreeNode) chooser.selectedPath.getLastPathComponent();

        chooser.openAction.setEnabled(node.isKindOfMeasurementList());
    }
}
