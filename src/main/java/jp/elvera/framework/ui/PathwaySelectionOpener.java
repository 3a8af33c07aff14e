/*
 * Records the tree's new lead path in the chooser's shared selectedPath and enables Open only for
 * pathway nodes. A cleared selection disables Open.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

class PathwaySelectionOpener implements TreeSelectionListener {
	final PathwayChooser	dialog;

	PathwaySelectionOpener(final PathwayChooser dialog) {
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
		dialog.openAction.setEnabled(node.isKindOfPathway());
	}
}
