/*
 * Toolbar action that checks every SelectableColumnModel entry highlighted in the selector's
 * column list and then repaints the list. It notifies the selector only when at least one entry
 * actually changed.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * 選択項目をチェックするボタン
 */
final class CheckSelectedAction extends AbstractAction {

    /**
     * 選択カラムセレクタ
     */
    final ColumnSelector selector;

    /**
     * コンストラクタ
     * @param selector リストを保持する選択カラムセレクタ
     */
    public CheckSelectedAction(final ColumnSelector selector) {
        super("Check Selected");
        this.selector = selector;

        putValue(Action.SELECTED_KEY, false);
        putValue(Action.SHORT_DESCRIPTION, "Check Selected Items");
        putValue(Action.SMALL_ICON, UIManager.getIcon("subio.checkSelectedIcon"));

        // Starts disabled; ColumnSelectorListener enables it once the list has a non-empty
        // selection.
        setEnabled(false);
    }

    /**
     * アクションを実行する
     *
     * @param actionEvent ActionEvent
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        boolean shouldNotify = false;
        for (final Object value : selector.columnList.getSelectedValuesList()) {
            // Other list values are skipped untouched.
            if (!(value instanceof SelectableColumnModel)) {
                continue;
            }
            final SelectableColumnModel childEntry = (SelectableColumnModel) value;
            // Only an entry that was unchecked counts as a change. Highlighting three entries that
            // are already checked repaints the list but fires no event.
            if (!childEntry.isSelected()) {
                shouldNotify = true;
            }
            childEntry.setSelected(true);
        }

        // リストを再描画する
        selector.columnList.repaint();

        if (shouldNotify) {
            // 選択が変化したことを通知
            selector.fireSelectionChanged();
        }
    }
}
