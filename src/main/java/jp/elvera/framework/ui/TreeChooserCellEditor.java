/*
 * Cell editor for a TreeChooser's tree. It refuses to edit the node of the chooser's own dataset
 * and otherwise defers to SeriesItemTreeCellEditor.
 */
package jp.elvera.framework.ui;

import java.util.EventObject;
import java.util.Objects;

import javax.swing.JTree;

/**
 * ツリー表示を行うチューザのセルエディタ
 */
class TreeChooserCellEditor extends SeriesItemTreeCellEditor {

    TreeChooserCellEditor(final TreeChooser chooser, final JTree tree) {
        super(tree);
        this.chooser = chooser;
    }

    final TreeChooser chooser;

    /**
     * セルが編集可能かどうかを判定する
     * @param anEvent イベント
     * @return 編集可能かどうか
     */
    @Override
    public boolean isCellEditable(final EventObject anEvent) {
        // A null event, as passed by a programmatic edit request, is always allowed.
        if (anEvent == null) {
            return true;
        }

        // The selection is compared by equals with the node for chooser.datasetId in
        // chooser.series. With no selection the result is false unless that lookup also gives
        // null.
        if (Objects.equals(
            ((JTree) anEvent.getSource()).getLastSelectedPathComponent(),
            chooser.series.getTreeTreeNode(chooser.datasetId))) {
            return false;
        } else {
            return super.isCellEditable(anEvent);
        }
    }

}
