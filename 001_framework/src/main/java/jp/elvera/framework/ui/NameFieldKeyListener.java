/*
 * Keeps the chooser's save action in step with the name field on each key release, reading the
 * tree's selected node every time. Save is off for empty text, for no selection and, with a folder
 * selected, for a name that clashes with a child. In every other case save is on, so a selected
 * list node needs only non-empty text.
 */
package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JTextField;

import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;

import org.apache.commons.lang3.StringUtils;

class NameFieldKeyListener extends KeyAdapter {
	final MeasurementListChooser	dialog;

	NameFieldKeyListener(final MeasurementListChooser d) {
		dialog = d;
	}

	@Override
	public void keyReleased(final KeyEvent e) {
		final JTextField nameField = (JTextField) e.getSource();
		final String s = nameField.getText();
		if (StringUtils.isEmpty(s)) {
			dialog.saveAction.setEnabled(false);
			return;
		}
		final SeriesItemTreeNode node = (SeriesItemTreeNode) dialog.tree.getLastSelectedPathComponent();
		if (node == null) {
			dialog.saveAction.setEnabled(false);
			return;
		}
		switch (node.getKind()) {
			case FOLDER:
				// Only FOLDER children count. If a folder has a child folder "A", typing "A" turns
				// save off and "AB" turns it back on; a child list named "A" does not block "A".
				final boolean contains = SeriesItemTreeNode.stream(node.children()).anyMatch(v -> v.getKind() == Kind.FOLDER && Objects.equals(v.getName(), s));
				if (contains) {
					dialog.saveAction.setEnabled(false);
					return;
				}
				// This check applies only when the typed text is exactly "All Measurements" and a
				// child's ID equals it.
				final boolean nameCollision = Objects.equals(s, "All Measurements")
						&& SeriesItemTreeNode.stream(node.children()).anyMatch(v -> Objects.equals(v.getID(), s));
				if (nameCollision) {
					dialog.saveAction.setEnabled(false);
					return;
				}
				break;
			case MEASUREMENT_LIST:
			case VALUED_MEASUREMENT_LIST:
			default:
				break;
		}
		dialog.saveAction.setEnabled(true);
	}
}
