/*
 * Keeps the region chooser's Save action and name field in step with the tree selection. It stores
 * the new lead path in the chooser's selectedPath, and an empty selection disables Save.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.RegionItemTreeNode;

import org.apache.commons.lang3.StringUtils;

class RegionChooserSaveSelectionListener implements TreeSelectionListener {
	
	final RegionChooser chooser;
	
	RegionChooserSaveSelectionListener(RegionChooser chooser) {
		
		this.chooser = chooser;
	}

	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		
		this.chooser.selectedPath = e.getNewLeadSelectionPath();
		if (this.chooser.selectedPath == null) {
			this.chooser.saveAction.setEnabled(false);
			return;
		}
		final RegionItemTreeNode selectedNode = (RegionItemTreeNode) this.chooser.selectedPath.getLastPathComponent();
		switch (selectedNode.getKind()) {
		// A folder can only receive a save, so Save also needs a non-empty typed name.
		case FOLDER:
			this.chooser.saveAction.setEnabled(StringUtils.isNotEmpty(this.chooser.nameField.getText()));
			break;
		// Either region kind copies its name into the field and enables Save, so the typed name
		// matches an existing region.
		case REGION: case VALUED_REGION:
			this.chooser.nameField.setText(selectedNode.getName());
			this.chooser.saveAction.setEnabled(true);
			break;
		// Any other kind leaves Save as it was.
		default:
			break;
		}
	}
}
