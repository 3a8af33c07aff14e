/*
 * Enables or disables the chooser's save action after each key release in a name field, based on
 * the typed text, the tree's last selected node, and whether that node already holds a folder with
 * the same name. An empty field or no selection disables it.
 */
package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JTextField;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

class NameFieldKeyListener2 extends KeyAdapter {
    final SeriesItemChooser chooser;
    
    NameFieldKeyListener2(SeriesItemChooser chooser) {
        this.chooser = chooser;
    }
    
    @Override
    public void keyReleased(KeyEvent e) {
        JTextField field = (JTextField)e.getSource();
        String text = field.getText();
        
        if(StringUtils.isEmpty(text)) {
            chooser.saveAction.setEnabled(false);
            return;
        }
        
        SeriesItemTreeNode node = (SeriesItemTreeNode)chooser.tree.getLastSelectedPathComponent();
        if(node == null) {
            chooser.saveAction.setEnabled(false);
            return;
        }
        
        if(node.getAllowsChildren()) {
            // For a node that allows children, Save stays enabled unless one of its child folders
            // has exactly this name; a non-folder child with the same name does not block it.
            chooser.saveAction.setEnabled(SeriesItemTreeNode.stream(node.children()).noneMatch(child -> child.getAllowsChildren() && Objects.equals(child.getName(), text)));
        } else {
            chooser.saveAction.setEnabled(true);
        }
    }
}
