/*
 * Tree selection listener for the open mode of a TreeChooser. It records the new lead path in the
 * chooser and enables the open action only while the selected node is of a tree kind.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.SeriesItemTreeNode;

class TreeSelectionOpenListener implements TreeSelectionListener {

    final TreeChooser chooser;

    /**
     * コンストラクタ
     */
    TreeSelectionOpenListener(final TreeChooser chooser) {
        this.chooser = chooser;
    }

    /**
     * 値の変更イベント
     * @param e TreeSelectionEvent
     */
    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        chooser.selectedPath = e.getNewLeadSelectionPath();
        // A cleared selection gives a null path, which disables opening.
        if (chooser.selectedPath == null) {
            chooser.openAction.setEnabled(false);
            // これ以降の処理を行わない
            return;
        }

        chooser.openAction.setEnabled(
            ((SeriesItemTreeNode) chooser.selectedPath.getLastPathComponent()).isKindOfTree());
    }
}
