/*
 * Adds a uniquely named folder to the region chooser's tree and opens it for renaming. It picks a
 * parent, asks getUniqueName for a name not used by any sibling, and adds the folder through the
 * chooser's regionTree. It then rebuilds the tree model from the root, selects the new node and
 * starts editing it.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.model.RegionItemTreeNode;

class RegionChooserNewFolderAction extends AbstractAction {
	
	final RegionChooser chooser;
	
	RegionChooserNewFolderAction(RegionChooser chooser) {
		
		super("New Folder");
		
		this.chooser = chooser;
	}
	
	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		
		final RegionItemTreeNode selectedNode = (RegionItemTreeNode) this.chooser.tree.getLastSelectedPathComponent();
		final RegionItemTreeNode parentNode;
		if (selectedNode == null) {// 未選択の場合
			parentNode = this.chooser.getRootNode(); // Rootノードの下に追加
		} else if (selectedNode.getKind() == RegionItemTreeNode.Kind.FOLDER) {
			parentNode = selectedNode; // フォルダの場合、そのフォルダの下に追加
		} else {
			// A selected region's parent receives the new folder, so the folder becomes that
			// region's sibling.
			parentNode = (RegionItemTreeNode) selectedNode.getParent(); // リージョンの場合は、親フォルダの下に追加
		}
		
		// 名前の決定
		final String name = FrameworkUtilities.getUniqueName("New Folder",
			RegionItemTreeNode.stream(parentNode.children()).map(RegionItemTreeNode::getName).toArray(String[]::new));
		
		this.chooser.regionTree.add(name, parentNode);
		// The new node is found again by its unique name among the parent's children. If nothing
		// matches, the tree is left untouched.
		RegionItemTreeNode.stream(parentNode.children())
			.filter(node -> Objects.equals(node.getName(), name))
			.findFirst().ifPresent(node -> {
				// A fresh model over the root lets the tree show the node just added before its
				// path is selected.
				this.chooser.tree.setModel(new DefaultTreeModel(this.chooser.getRootNode()));
				final TreePath path = new TreePath(node.getPath());
				this.chooser.tree.setSelectionPath(path);
				// Editing starts at once, so the user can replace the generated name in place.
				this.chooser.tree.startEditingAtPath(path);
			});
	}
}
