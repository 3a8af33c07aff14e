/*
 * Keeps the profile chooser's Save action and name field in step with the tree selection. It
 * stores the new lead path in the chooser's shared selectedPath, and an empty selection disables
 * Save.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

class ProfileChooserSaveSelectionListener implements TreeSelectionListener {
	
	final ProfileChooser chooser;
	
	ProfileChooserSaveSelectionListener(ProfileChooser chooser) {
		
		this.chooser = chooser;
	}

	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		
		this.chooser.selectedPath = e.getNewLeadSelectionPath();
		if (this.chooser.selectedPath == null) {
			this.chooser.saveAction.setEnabled(false);
			return;
		}
		final SeriesItemTreeNode selectedNode = (SeriesItemTreeNode) this.chooser.selectedPath.getLastPathComponent();
		switch (selectedNode.getKind()) {
		// A folder is only a place to save into, so Save also needs a non-empty typed name.
		case FOLDER:
			this.chooser.saveAction.setEnabled(StringUtils.isNotEmpty(this.chooser.nameField.getText()));
			break;
		// Picking a profile copies its name into the field, so Save is enabled at once without
		// typing.
		case PROFILE:
			this.chooser.nameField.setText(selectedNode.getName());
			this.chooser.saveAction.setEnabled(true);
			break;
		// Other kinds leave Save as it was.
		default:
			break;
		}
	}
}
