/*
 * Tree selection listener for the save mode of a TreeChooser. It records the new lead path in the
 * chooser and sets the save action's state from the kind of the selected node.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

/**
 * ツリー表示を選択するリスナ
 */
class TreeSelectionSaveListener implements TreeSelectionListener {

    final TreeChooser chooser;

    /**
     * コンストラクタ
     * @param chooser チューザ
     */
    TreeSelectionSaveListener(final TreeChooser chooser) {
        this.chooser = chooser;
    }

    /**
     * 値の変更イベント
     * @param e TreeSelectionEvent
     */
    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        chooser.selectedPath = e.getNewLeadSelectionPath();
        if (chooser.selectedPath == null) {
            chooser.saveAction.setEnabled(false);
            // これ以降の処理を行わない
            return;
        }

        final SeriesItemTreeNode selectedNode = (SeriesItemTreeNode) chooser.selectedPath.getLastPathComponent();
        switch (selectedNode.getKind()) {
        // A folder or a dataset becomes a save target only once a name is typed; an empty name
        // field keeps saving disabled.
        case FOLDER, DATASET -> chooser.saveAction.setEnabled(StringUtils.isNotEmpty(chooser.nameField.getText()));
        case TREE, TREE2D -> {
            // Choosing an existing tree copies its name into the name field and enables saving,
            // whatever had been typed before.
            chooser.nameField.setText(selectedNode.getName());
            chooser.saveAction.setEnabled(true);
        }
        // Other kinds leave the save action as the previous selection set it.
        default -> {
            // デフォルトでは何もしない
        }
        }
    }
}
