/*
 * Enables the region chooser's Open action only when the newly selected node is a region, and
 * stores the new lead path in the chooser's selectedPath. Selecting a folder disables Open, and so
 * does clearing the selection.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.RegionItemTreeNode;

class RegionChooserRegionSelectionListener implements TreeSelectionListener {
	
	final RegionChooser chooser;
	
	RegionChooserRegionSelectionListener(RegionChooser chooser) {
		
		this.chooser = chooser;
	}

	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		
		this.chooser.selectedPath = e.getNewLeadSelectionPath();
		if (this.chooser.selectedPath == null) {
			this.chooser.openAction.setEnabled(false);
			return;
		}
		final RegionItemTreeNode selectedNode = (RegionItemTreeNode) this.chooser.selectedPath.getLastPathComponent();
		this.chooser.openAction.setEnabled(selectedNode.isRegion());
	}
}
