/*
 * Save button of the region chooser, which starts disabled. In ITEM selection mode it works out
 * which node the typed name is saved against, moves the tree selection to match, refuses a name
 * already used by a folder there, and asks before overwriting an existing item. Once these checks
 * pass, or in any other mode, it stores APPROVE_OPTION in returnValue and hides the dialog.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * OpenDialog/SaveDialogの選択時の処理をまとめたクラスです。
 */
class RegionChooserSaveAction extends AbstractAction {

	final RegionChooser chooser;
	
	RegionChooserSaveAction(RegionChooser chooser) {
		
		super("Save");
		this.chooser = chooser;
		this.setEnabled(false);
	}

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		
		if (this.chooser.selectionMode == RegionChooser.SelectionMode.ITEM) {
			// Template for the overwrite prompt, where %1$s is the name about to be replaced.
			final String format = "\"%1$s\" already exists.\nDo you want to overwrite it?";
			final String value = this.chooser.nameField.getText();
			RegionItemTreeNode selectedNode = (RegionItemTreeNode) this.chooser.tree.getLastSelectedPathComponent();
			// With nothing selected, the root becomes the target node.
			if (selectedNode == null)
				selectedNode = this.chooser.getRootNode(); // Rootノード
			// A region saved under another name is checked against its parent folder.
			if (selectedNode.getKind() != RegionItemTreeNode.Kind.FOLDER && !Objects.equals(value, selectedNode.getName())) {
				// The parent is also selected in the tree, so the selection shows where the item
				// will go. For example, with region B selected and name C typed, B's parent
				// becomes the target.
				selectedNode = (RegionItemTreeNode) selectedNode.getParent();
				this.chooser.tree.setSelectionPath(new TreePath(selectedNode.getPath()));
			}
			if (selectedNode.getKind() == RegionItemTreeNode.Kind.FOLDER) {
				// Only the first child carrying the typed name is examined.
				final Optional<RegionItemTreeNode> existChild = RegionItemTreeNode.stream(selectedNode.children()).filter(node -> Objects.equals(node.getName(), value)).findFirst();
				if (existChild.isPresent()) {
					final RegionItemTreeNode item = existChild.get();
					// A folder of that name cannot be replaced, so a notice is shown and the
					// dialog stays open with nothing approved.
					if (item.getKind() == RegionItemTreeNode.Kind.FOLDER) {
						final String message = String.format("\"%1$s\" already exists.", item.getName());
						JOptionPane.showMessageDialog(this.chooser.dialog, message);
						return;
					} else {
						// Any answer but Yes, including closing the prompt, returns without
						// approving.
						final int result = JOptionPane.showConfirmDialog(this.chooser.dialog, String.format(format, value), "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if (result != JOptionPane.YES_OPTION)
							return;
						
						// After consent, the selection points at the existing item that will be
						// overwritten.
						this.chooser.tree.setSelectionPath(new TreePath(item.getPath()));
					}
				}
			} else {
				// The target is not a folder here. A differing name moves the selection to the
				// target's parent, while the same name means replacing the selected item, which
				// needs confirmation.
				if (!Objects.equals(value, selectedNode.getName())) {
					this.chooser.tree.setSelectionPath(new TreePath(((RegionItemTreeNode) selectedNode.getParent()).getPath()));
				} else {
					final int result = JOptionPane.showConfirmDialog(this.chooser.dialog, String.format(format, selectedNode.getName()), "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (result != JOptionPane.YES_OPTION) {
						return;
					}
				}
			}
		}
		
		// The result is set before the dialog is hidden, so the value is in place by the time the
		// dialog disappears.
		this.chooser.returnValue = JFileChooser.APPROVE_OPTION;
		if (this.chooser.dialog != null)
			this.chooser.dialog.setVisible(false);
	}
}
