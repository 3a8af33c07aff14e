/*
 * Re-checks the region chooser's Save action each time a key is released in the name field. Save
 * is disabled for an empty name, for no tree selection, or for a selected folder that already has
 * a child folder of the typed name. Otherwise Save is enabled.
 */
package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JTextField;

import jp.elvera.framework.model.RegionItemTreeNode;

import org.apache.commons.lang3.StringUtils;

class RegionChooserNameKeyListener extends KeyAdapter {
	
	final RegionChooser chooser;
	
	RegionChooserNameKeyListener(RegionChooser chooser) {
		
		this.chooser = chooser;
	}
	
	@Override
	public void keyReleased(final KeyEvent keyEvent) {
		
		final String value = ((JTextField) keyEvent.getSource()).getText();
		if (StringUtils.isEmpty(value)) {
			this.chooser.saveAction.setEnabled(false);
			return;
		}
		
		// 同じ階層に同じ名前を持つフォルダがあるかどうかをチェックします
		final RegionItemTreeNode selectedNode = (RegionItemTreeNode) this.chooser.tree.getLastSelectedPathComponent();
		if (selectedNode == null) {
			this.chooser.saveAction.setEnabled(false);
			return;
		}
		// Only folders are checked, so with a region selected any non-empty name enables Save. A
		// region child of the same name does not block Save: typing A in a folder holding region A
		// still enables it.
		switch (selectedNode.getKind()) {
		case FOLDER:
			if (RegionItemTreeNode.stream(selectedNode.children()).anyMatch(other ->
				other.getKind() == RegionItemTreeNode.Kind.FOLDER && Objects.equals(other.getName(), value))) {
				this.chooser.saveAction.setEnabled(false);
				return;
			}
			break;
		default:
			break;
		}
		this.chooser.saveAction.setEnabled(true);
	}
}
