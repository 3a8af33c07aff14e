package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Records the new lead path in the chooser and sets Save by node kind. A folder allows saving once
 * a name is typed. A list node copies its name into the field so saving targets it, except for the
 * node whose ID is "All Measurements".
 */
class MeasurementSelectionSaver implements TreeSelectionListener {
	final MeasurementListChooser	dialog;

	MeasurementSelectionSaver(final MeasurementListChooser dialog) {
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
				// This only reflects the current text; NameFieldKeyListener rechecks name clashes
				// as the user types.
				dialog.saveAction.setEnabled(StringUtils.isNotEmpty(dialog.nameField.getText()));
			break;
			case MEASUREMENT_LIST:
			case VALUED_MEASUREMENT_LIST:
			// default shares this branch, so any other kind is treated like a list.
			default:
				if (Objects.equals(node.getID(), "All Measurements")) {
					dialog.saveAction.setEnabled(false);
				} else {
					dialog.nameField.setText(node.getName());
					dialog.saveAction.setEnabled(true);
				}
			break;
		}
	}
}
