/*
 * Checks the chooser's save action again after each key release in the name field, using the field
 * text and the node selected in the tree. Save is disabled when the name is empty or nothing is
 * selected. When a folder is selected, save is also disabled if the name matches a child folder,
 * or if the name is All Measurements and a child has that ID. Every other case enables save.
 */
package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JTextField;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

class NameFieldKeyListener extends KeyAdapter {

    final MeasurementListChooser chooser;

    NameFieldKeyListener(MeasurementListChooser chooser) {
        super();

        Objects.requireNonNull(chooser);

        this.chooser = chooser;
    }

    @Override
    public void keyReleased(KeyEvent event) {

        final JTextField field = (JTextField) event.getSource();
        final String text = field.getText();

        if (StringUtils.isEmpty(text)) {
            chooser.saveAction.setEnabled(false);
            return;
        }

        final SeriesItemTreeNode node = (SeriesItemTreeNode) chooser.tree.getLastSelectedPathComponent();
        if (node == null) {
            chooser.saveAction.setEnabled(false);
            return;
        }

        switch (node.getKind()) {
        case FOLDER:
            // Only child folders are compared here, so a name that matches an existing list still
            // enables save.
            if (SeriesItemTreeNode.stream(node.children())
                .anyMatch(n -> n.getKind() == SeriesItemTreeNode.Kind.FOLDER && Objects.equals(n.getName(), text))) {
                chooser.saveAction.setEnabled(false);
                return;
            }
            if (Objects.equals(text, "All Measurements")) {
                if (SeriesItemTreeNode.stream(node.children()).anyMatch(n -> Objects.equals(n.getID(), text))) {
                    chooser.saveAction.setEnabled(false);
                    return;
                }
            }
            break;

        }
        chooser.saveAction.setEnabled(true);
    }

}
