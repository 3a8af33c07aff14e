/*
 * Connects a ColumnSelector's column list to its actions and to its change notification. A left
 * click in an entry's checkbox area toggles that entry and fires selectionChanged. A list
 * selection change enables or disables the check and clear actions together. List data events
 * switch the list's adjusting flag, and a removal also fires selectionChanged. Press, release,
 * enter, exit and contents-changed events are ignored.
 */
package jp.elvera.framework.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * 選択カラムセレクタに対するリスナ
 */
final class ColumnSelectorListener implements MouseListener, ListDataListener, ListSelectionListener {

    /** 選択カラムセレクタ */
    final ColumnSelector selector;

    /**
     * コンストラクタ
     *
     * @param selector ColumnSelector
     */
    ColumnSelectorListener(final ColumnSelector selector) {
        this.selector = selector;
    }

    /**
     * データインターバルの追加イベント
     *
     * @param e ListDataEvent
     */
    @Override
    public void intervalAdded(final ListDataEvent e) {
        // An addition only marks the list as adjusting; no change notification is fired for it.
        selector.columnList.setValueIsAdjusting(true);
    }

    /**
     * インターバルの削除イベント
     *
     * @param e ListDataEvent
     */
    @Override
    public void intervalRemoved(final ListDataEvent e) {
        // A removal clears the adjusting flag and always fires selectionChanged, whether or not
        // any removed entry was checked.
        selector.columnList.setValueIsAdjusting(false);
        selector.fireSelectionChanged();
    }

    /**
     * リスト内容の変更イベント
     *
     * @param e ListDataEvent
     */
    @Override
    public void contentsChanged(final ListDataEvent e) {
        // 必要な処理はない
    }

    /**
     * 値の変更イベント
     *
     * @param e ListSelectionEvent
     */
    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Intermediate events fired during a drag are skipped, so only the final selection decides
        // the state of the actions.
        if (e.getValueIsAdjusting()) {
            return;
        }

        final boolean emptySelection = ((ListSelectionModel) e.getSource()).isSelectionEmpty();
        // Both actions follow one rule: they are enabled exactly when at least one list row is
        // highlighted.
        selector.checkSelectedAction.setEnabled(!emptySelection);
        selector.clearSelectionAction.setEnabled(!emptySelection);
    }

    /**
     * マウスクリックイベント
     *
     * @param event MouseEvent
     */
    @Override
    public void mouseClicked(final MouseEvent event) {
        if (!SwingUtilities.isLeftMouseButton(event)) {
            return;
        }

        final Point clickPoint = event.getPoint();
        final JList<?> list = (JList<?>) event.getSource();
        // locationToIndex gives -1 for an empty list; otherwise it returns the nearest row.
        final int itemIndex = list.locationToIndex(clickPoint);
        if (itemIndex < 0) {
            // マウス位置がリスト項目上にないので無視する
            return;
        }
        final Object entry = list.getModel().getElementAt(itemIndex);
        if (!(entry instanceof SelectableColumnModel)) {
            // SelectableColumnModelを継承していないので無視する
            return;
        }
        // The checkbox is taken to be a square at the cell's left edge, as wide as the cell is
        // tall. With 18 pixel rows, a click at x = 12 toggles the entry and a click at x = 25 is
        // ignored.
        if (list.getCellBounds(itemIndex, itemIndex).height < clickPoint.x) {
            // マウスカーソルがチェックボックス上でないので無視する
            return;
        }

        final SelectableColumnModel childEntry = (SelectableColumnModel) entry;
        // The toggle always changes the state, so the notification below is fired unconditionally.
        childEntry.setSelected(!childEntry.isSelected());
        // リストを再描画する
        list.repaint();

        // 選択が変化したことを通知
        selector.fireSelectionChanged();
    }

    /**
     * マウスがボタンの上で押されたのイベント
     *
     * @param event MouseEvent
     */
    @Override
    public void mousePressed(final MouseEvent event) {
        // 不要
    }

    /**
     * マウスがボタンの上で離されたのイベント
     *
     * @param event MouseEvent
     */
    @Override
    public void mouseReleased(final MouseEvent event) {
        // 不要
    }

    /**
     * マウスがコンポーネントの上に入ってきたイベント
     *
     * @param event MouseEvent
     */
    @Override
    public void mouseEntered(final MouseEvent event) {
        // 不要
    }

    /**
     * マウスがコンポーネントから出ていくイベント
     *
     * @param event MouseEvent
     */
    @Override
    public void mouseExited(final MouseEvent event) {
        // 不要
    }
}
