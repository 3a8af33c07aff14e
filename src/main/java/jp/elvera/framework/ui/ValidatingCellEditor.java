/*
 * Text cell editor for the series tree that refuses to finish an edit when nothing is being
 * edited, when the node is a sample group or the "All Measurements" measurement list, or when a
 * sibling already has the typed name. A refused stop returns false, so the editor stays open.
 */
package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

class ValidatingCellEditor extends DefaultCellEditor {
    
    final SeriesItemTreeCellEditor editor;
    final DefaultTreeCellEditor.DefaultTextField textField;
    
    ValidatingCellEditor(SeriesItemTreeCellEditor editor, JTextField field, DefaultTreeCellEditor.DefaultTextField textField) {
        super(field);
        this.editor = editor;
        this.textField = textField;
    }
    
    @Override
    public boolean stopCellEditing() {
        TreePath path = editor.getTree().getEditingPath();
        if(path == null) {
            return false;
        }
        
        SeriesItemTreeNode node = (SeriesItemTreeNode)path.getLastPathComponent();
        SeriesItemTreeNode.Kind kind = node.getKind();
        if(kind == SeriesItemTreeNode.Kind.SAMPLE_GROUP) {
            return false;
        } else if(kind == SeriesItemTreeNode.Kind.MEASUREMENT_LIST && Objects.equals(node.getID(), "All Measurements")) {
            return false;
        }
        
        // Siblings are compared by exact, case-sensitive name, and the node itself is skipped so
        // keeping its current name is allowed. For example, renaming "A" to "B" when a sibling "B"
        // exists shows the warning and keeps the editor open.
        SeriesItemTreeNode parent = (SeriesItemTreeNode)node.getParent();
        int count = parent.getChildCount();
        for(int i = 0; i < count; i++) {
            SeriesItemTreeNode child = (SeriesItemTreeNode)parent.getChildAt(i);
            if(!node.equals(child) && this.getCellEditorValue().equals(child.getName())) {
                JOptionPane.showMessageDialog(
                        textField.getRootPane(),
                        String.format("\"%s\" already exists. Please enter a different name.", this.getCellEditorValue()),
                        "Warning",
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        
        return super.stopCellEditing();
    }
}
