package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * Selection listener for the setByRegion dialog
 */
class RegionTreeSelectionListener implements TreeSelectionListener {

	final SetByRegionFolderWindow window;

	/**
	 * Construct a RegionTreeSelectionListener.
	 * 
	 * @param window the SetByRegionFolderWindow
	 */
	RegionTreeSelectionListener(SetByRegionFolderWindow window) {
		Objects.requireNonNull(window);
		this.window = window;
	}

	/**
	 * Set the button enabled / disabled affected by the selection.
	 * 
	 * @param e the treeselectionEvent
	 */
	public void valueChanged(TreeSelectionEvent e) {

		// Clearing the selection gives a null path, and the button state is then left as it was.
		TreePath path = window.tree.getSelectionPath();
		if (path == null)
			return;

		RegionItemTreeNode node = (RegionItemTreeNode) path
				.getLastPathComponent();
		if (node == null) {
			return;
		}

		// Logged at FINE, so it only appears when that level is enabled.
		SetByRegionFolderWindow.logger
				.fine("name=" + node.getName());

		// Only folders update selectedNode. After selecting a non-folder, the button is disabled
		// but selectedNode still holds the last folder.
		if (node.getKind() == RegionItemTreeNode.Kind.FOLDER) {
			//If the selected item is a folder, it enables the set button
			window.setButton.setEnabled(true);
			window.selectedNode = node;
		} else {
			//If you select an item that is not a folder, disable the set button
			window.setButton.setEnabled(false);
		}
	}
}
