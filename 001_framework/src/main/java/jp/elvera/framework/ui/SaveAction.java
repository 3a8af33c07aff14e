/*
 * "Save" action for the chooser. In ITEM selection mode it works out which node the typed name is
 * saved against, refuses a name already used by a folder, and asks before overwriting an existing
 * item with that name, moving the tree selection to the target as it goes. When no check stops it,
 * it sets the result to 0 and hides the dialog. Other selection modes skip the checks entirely.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

class SaveAction extends AbstractAction {
    final SeriesItemChooser chooser;
    
    SaveAction(SeriesItemChooser chooser) {
        super("Save");
        this.chooser = chooser;
        setEnabled(false);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if(chooser.selectionMode == SeriesItemChooser.SelectionMode.ITEM) {
            String msg = "\"%1$s\" already exists.\nDo you want to overwrite it?";
            String name = chooser.nameField.getText();
            SeriesItemTreeNode node = (SeriesItemTreeNode)chooser.tree.getLastSelectedPathComponent();
            // With nothing selected, the root node is used as the target.
            if(node == null) {
                node = chooser.getRootNode();
            }
            
            // A non-folder item saved under another name is checked against its parent folder.
            if(!node.getAllowsChildren() && !Objects.equals(name, node.getName())) {
                node = (SeriesItemTreeNode)node.getParent();
                chooser.tree.setSelectionPath(new TreePath(node.getPath()));
            }
            
            // For a folder target, the first child with a matching name decides the outcome; with
            // no match, the save goes ahead with this folder selected.
            if(node.getAllowsChildren()) {
                Optional<SeriesItemTreeNode> opt = SeriesItemTreeNode.stream(node.children()).filter(child -> Objects.equals(child.getName(), name)).findFirst();
                if(opt.isPresent()) {
                    SeriesItemTreeNode same = opt.get();
                    if(same.getAllowsChildren()) {
                        // already exists as same folder
                        JOptionPane.showMessageDialog(chooser.dialog,
                                String.format("\"%1$s\" already exists.", same.getName()));
                        return;
                    } else {
                        int option = JOptionPane.showConfirmDialog(chooser.dialog,
                                String.format(msg, name),
                                "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        // Any answer but Yes, including closing the prompt, cancels the save and
                        // leaves the dialog open.
                        if(JOptionPane.YES_OPTION != option) {
                            // cancel
                            return;
                        } else {
                            // overwrite
                            chooser.tree.setSelectionPath(new TreePath(same.getPath()));
                        }
                    }
                }
            } else {
                if(!Objects.equals(name, node.getName())) {
                    // another file
                    chooser.tree.setSelectionPath(new TreePath(((SeriesItemTreeNode)node.getParent()).getPath()));
                } else {
                    // A non-folder whose name equals the typed name is the item being overwritten,
                    // so the user must confirm before the dialog closes.
                    int option = JOptionPane.showConfirmDialog(chooser.dialog,
                            String.format(msg, node.getName()),
                            "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if(JOptionPane.YES_OPTION != option) {
                        // cancel
                        return;
                    } else {
                        // overwrite
                    }
                }
            }
        }
        // Reached outside ITEM mode, or when no conflict or a confirmed overwrite remains; 0 is
        // the same result value the Open action sets.
        chooser.result = 0;
        if(chooser.dialog != null) {
            chooser.dialog.setVisible(false);
        }
    }
}
