/*
 * Region chooser tree listener that enables a given action only when the selected node allows
 * children. The action is passed in rather than read from the chooser, so one class can drive any
 * such button. It also stores the new lead path in the chooser's selectedPath.
 */
package jp.elvera.framework.ui;

import javax.swing.Action;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.RegionItemTreeNode;

class RegionChooserAllowsChildrenListener implements TreeSelectionListener {
	
	final RegionChooser chooser;
	private final Action action;
	
	RegionChooserAllowsChildrenListener(RegionChooser chooser, Action action) {
		
		this.chooser = chooser;
		this.action = action;
	}

	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		
		this.chooser.selectedPath = e.getNewLeadSelectionPath();
		// An empty selection, for example after clearing, disables the action.
		if (this.chooser.selectedPath == null) {
			this.action.setEnabled(false);
			return;
		}
		final RegionItemTreeNode selectedNode = (RegionItemTreeNode) this.chooser.selectedPath.getLastPathComponent();
		this.action.setEnabled(selectedNode.getAllowsChildren());
	}
}
