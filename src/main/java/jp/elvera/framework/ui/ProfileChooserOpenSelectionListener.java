/*
 * Keeps the profile chooser's Open action in step with the tree selection. It stores the new lead
 * path in the chooser's shared selectedPath and enables Open only when that node is a profile.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

class ProfileChooserOpenSelectionListener implements TreeSelectionListener {
	
	final ProfileChooser chooser;
	
	ProfileChooserOpenSelectionListener(ProfileChooser chooser) {
		
		this.chooser = chooser;
	}

	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		
		this.chooser.selectedPath = e.getNewLeadSelectionPath();
		// Clearing the selection leaves nothing to open, so Open is disabled.
		if (this.chooser.selectedPath == null) {
			this.chooser.openAction.setEnabled(false);
			return;
		}
		// The cast requires every node in this tree to be a SeriesItemTreeNode.
		final SeriesItemTreeNode selectedNode = (SeriesItemTreeNode) this.chooser.selectedPath.getLastPathComponent();
		this.chooser.openAction.setEnabled(selectedNode.isKindOfProfile());
	}
	
}
