/*
 * Name editor used inside RegionItemTreeCellEditor for renaming tree nodes. When an edit would
 * end, it finds the edited node through the tree's editing path. It refuses to commit for the
 * root, or when any sibling already has the entered name, and otherwise lets DefaultCellEditor
 * finish the edit.
 */
package jp.elvera.framework.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * このクラスは、{@code RegionItemTreeCellEditor}で使用される、Treeノードの名前を編集するためのセルエディタです。
 */
class RegionItemNameCellEditor extends DefaultCellEditor {
	
	final RegionItemTreeCellEditor editor;
	/**
	 * Used only to find the root pane that parents the warning dialog.
	 */
	final DefaultTreeCellEditor.DefaultTextField textField;
	
	RegionItemNameCellEditor(final RegionItemTreeCellEditor editor, final JTextField field, final DefaultTreeCellEditor.DefaultTextField tfield) {
		
		super(field);
		
		this.editor = editor;
		this.textField = tfield;
	}

	/**
	 * 編集を終了します。
	 * 同じ親の下に同じ名前のノードが既にある場合は警告を表示し、編集を終了しません。
	 *
	 * @return 編集を終了した場合のみ{@code true}を返します
	 */
	@Override
	public boolean stopCellEditing() {
		
		final TreePath path = this.editor.getTree().getEditingPath();
		// With no edit in progress there is nothing to commit, so false is returned and nothing
		// changes.
		if (path == null)
			return false;
		
		final RegionItemTreeNode editingNode = (RegionItemTreeNode) path.getLastPathComponent();
		// The root cannot be renamed. The edit is refused with no message to the user, only a
		// finest-level log entry.
		if (editingNode.isRoot()) {
			RegionItemTreeCellEditor.logger.finest("editingNode is Root.");
			return false;
		}
		
		final RegionItemTreeNode parent = (RegionItemTreeNode) editingNode.getParent();
		final int N = parent.getChildCount();
		// Names are compared by exact String equality, skipping the edited node itself, so keeping
		// the current name passes. For example, renaming X to Y beside a sibling Y shows the
		// warning.
		for (int i = 0; i < N; i ++) {
			final RegionItemTreeNode node = (RegionItemTreeNode) parent.getChildAt(i);
			if (!editingNode.equals(node) && this.getCellEditorValue().equals(node.getName())) {
				JOptionPane.showMessageDialog(this.textField.getRootPane(), String.format("\"%s\" already exists. Please enter a different name.", this.getCellEditorValue()), "Warning", JOptionPane.WARNING_MESSAGE);
				
				// False keeps the editor open so the user can enter another name.
				return false;
			}
		}
		
		return super.stopCellEditing();
	}
}
