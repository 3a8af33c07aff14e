/*
 * Tree cell editor that commits a rename only when it is allowed. Editing stays open when nothing
 * is being edited, when the edited node is a sample group, or when it is the measurement list
 * whose ID is "All Measurements". It also stays open when a sibling under the same parent already
 * has the typed name, and a warning is shown in that case. Any other edit is committed through
 * DefaultCellEditor's normal path.
 */
package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

class DuplicateNameCheckingEditor extends DefaultCellEditor {

	final DefaultTreeCellEditor.DefaultTextField textField;
	
	final SeriesItemTreeCellEditor editor;

	/**
	 * The first field backs the value that getCellEditorValue returns, and the second is kept only
	 * as the parent for the warning dialog.
	 */
	DuplicateNameCheckingEditor(SeriesItemTreeCellEditor editor, JTextField textField, DefaultTreeCellEditor.DefaultTextField textField2) {
		super(textField);
		Objects.requireNonNull(editor);
		this.editor=editor;
		this.textField = textField2;
	}

	/**
	 * Stops editing unless the new name is invalid.
	 * @return False when renaming is invalid. Otherwise, the result of the default behavior.
	 */
	public boolean stopCellEditing() {
		TreePath currentPath=this.editor.getTree().getEditingPath();
		if(currentPath==null) {
			// Returning false tells the tree that editing was not stopped, so with no editing path
			// nothing is committed.
			return false;
		}else {
			SeriesItemTreeNode currentNode=(SeriesItemTreeNode)currentPath.getLastPathComponent();
			SeriesItemTreeNode.Kind kind=currentNode.getKind();
			if(kind==SeriesItemTreeNode.Kind.SAMPLE_GROUP) {
				//You can't change the sample group name
				return false;
			}else if(kind==SeriesItemTreeNode.Kind.MEASUREMENT_LIST && Objects.equals(currentNode.getID(), "All Measurements")) {
				//You can't change the name of the all measurements folder
				return false;
			}else {
				SeriesItemTreeNode parent=(SeriesItemTreeNode) currentNode.getParent();
				int childCount=parent.getChildCount();
						
				// Names are compared with equals, so the check is case sensitive. For example,
				// renaming "B" to "A" under a parent holding "A" and "B" fails at index 0, but
				// renaming it to "a" passes.
				for (int i = 0; i < childCount; ++i) {
					SeriesItemTreeNode childByIndex=(SeriesItemTreeNode)parent.getChildAt(i);
					if(!currentNode.equals(childByIndex)) {
						Object newName = this.getCellEditorValue();
						if (newName.equals(childByIndex.getName())) {
							JOptionPane.showMessageDialog(
									this.textField.getRootPane(),
									String.format(
											"\"%s\" already exists. Please enter a different name.",
											newName),
									"Warning",
									JOptionPane.WARNING_MESSAGE);
							return false;
						}	
					}
				}
				// With no clashing sibling, the default behavior notifies the editor listeners and
				// ends the edit.
				return super.stopCellEditing();
			}
		}		
	}
}
