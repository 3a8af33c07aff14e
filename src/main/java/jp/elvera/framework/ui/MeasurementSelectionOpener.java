/*
 * Records the tree's new lead path in the chooser's shared selectedPath and enables Open only when
 * that node is some kind of measurement list. A cleared selection gives null and disables Open.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

class MeasurementSelectionOpener implements TreeSelectionListener {
	final MeasurementListChooser	dialog;

	MeasurementSelectionOpener(final MeasurementListChooser dialog) {
		this.dialog = dialog;
	}

	@Override
	public void valueChanged(final TreeSelectionEvent event) {
		dialog.selectedPath = event.getNewLeadSelectionPath();
		if (dialog.selectedPath == null) {
			dialog.openAction.setEnabled(false);
			return;
		}
		final SeriesItemTreeNode node = (SeriesItemTreeNode) dialog.selectedPath.getLastPathComponent();
		dialog.openAction.setEnabled(node.isKindOfMeasurementList());
	}
}
