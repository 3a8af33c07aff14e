package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Records the new lead path in the chooser and sets Save by node kind. A folder needs a typed
 * name, and a pathway node fills the name field with its own name.
 */
class PathwaySelectionSaver implements TreeSelectionListener {
	final PathwayChooser	dialog;

	PathwaySelectionSaver(final PathwayChooser dialog) {
		this.dialog = dialog;
	}

	@Override
	public void valueChanged(final TreeSelectionEvent event) {
		dialog.selectedPath = event.getNewLeadSelectionPath();
		if (dialog.selectedPath == null) {
			dialog.saveAction.setEnabled(false);
			return;
		}
		final SeriesItemTreeNode node = (SeriesItemTreeNode) dialog.selectedPath.getLastPathComponent();
		switch (node.getKind()) {
			case FOLDER:
				dialog.saveAction.setEnabled(StringUtils.isNotEmpty(dialog.nameField.getText()));
			break;
			case PATHWAY:
				dialog.nameField.setText(node.getName());
				dialog.saveAction.setEnabled(true);
			break;
			// Other kinds leave both the name field and the save action as they were.
			default:
			break;
		}
	}
}
