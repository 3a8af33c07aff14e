/*
 * Row sorter for DefaultTable that changes two behaviours of TableRowSorter. String columns
 * compared by a rule-based collator get a rule that places the space just before the underscore.
 * Converting a row index on an empty model returns 0 instead of reaching the base class.
 */
package jp.elvera.framework.ui;

import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.Comparator;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * アプリケーション共通のデフォルト表ソータ
 */
class DefaultTableRowSorter extends TableRowSorter {

    /**
     * コンストラクタ
     *
     * @param table 表
     *
     * @see TableRowSorter
     */
    public DefaultTableRowSorter(final DefaultTable table) {
        this(table, table.getModel());
    }

    /**
     * コンストラクタ
     *
     * @param table 表
     * @param model テーブルモデル
     *
     * @see TableRowSorter
     */
    public DefaultTableRowSorter(final DefaultTable table, final TableModel model) {
        super();

        setModel(model);
    }

    /**
     * 比較器を取得する
     *
     * @param columnIndex 列インデックス
     * @return 比較器
     *
     * @see TableRowSorter#getComparator(int)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Comparator getComparator(final int columnIndex) {
        // スーパークラスから比較器を取得する
        Comparator defaultComparator = super.getComparator(columnIndex);

        // TableRowSorter's default comparator for String columns is a locale Collator; any
        // comparator that is not rule based is returned as it is.
        if (defaultComparator instanceof RuleBasedCollator) {
            // ルールベースの場合のみ特殊処理を行う

            RuleBasedCollator collator = (RuleBasedCollator) defaultComparator;
            // The rule text <'_' is rewritten to <' '<'_', which adds the space as the element
            // ordered immediately before the underscore. If that text is absent, the rules stay
            // unchanged and an equivalent collator is built. A new collator is created on every
            // call.
            String rules = collator.getRules();
            try {
                // スペースをアンダースコアの直前に並べるルールに置き換える
                return new RuleBasedCollator(
                    rules.replaceAll("<\'\\_\'", "<\' \'<\'\\_\'"));
            }
            catch (ParseException e) {
                // 元の比較器を返す
            }
        }

        return defaultComparator;
    }

    /**
     * {@inheritDoc}
     * <p>
     * モデルの行数が0の場合は0を返す。
     *
     * @see TableRowSorter#convertRowIndexToView(int)
     */
    @Override
    public int convertRowIndexToView(final int index) {
        // An empty model has no valid row, so any index gives 0 instead of the base class's
        // IndexOutOfBoundsException. In that case 0 does not name a real row.
        if (((TableModel) super.getModel()).getRowCount() == 0) {
            // 例外はスローせず0を返す
            return 0;
        }
        else {
            return super.convertRowIndexToView(index);
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * モデルの行数が0の場合は0を返す。
     *
     * @see TableRowSorter#convertRowIndexToModel(int)
     */
    @Override
    public int convertRowIndexToModel(final int index) {
        // The same rule applies from view to model: with zero model rows, every index gives 0.
        if (((TableModel) super.getModel()).getRowCount() == 0) {
            // 例外はスローせず0を返す
            return 0;
        }
        else {
            return super.convertRowIndexToModel(index);
        }
    }
}
