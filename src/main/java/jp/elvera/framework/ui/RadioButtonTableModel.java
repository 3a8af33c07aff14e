package jp.elvera.framework.ui;

import javax.swing.table.DefaultTableModel;

/**
 * 編集不可のテーブルモデル。カラム識別子を取得できる。
 *
 */
class RadioButtonTableModel extends DefaultTableModel {

    /**
     * コンストラクター。
     *
     * @param object
     *            テーブルの値
     * @param strings
     *            カラムヘッダ名
     */
    RadioButtonTableModel(Object[][] object, Object[] strings) {
        super(object, strings);
    }

    /**
     * カラム識別子を取得する。
     *
     * @param i
     *            カラムインデックス
     * @return カラム識別子
     */
    Object getColumn(int i) {
        // A negative index, e.g. -1 from a missed click, returns null. Indexes past the end still
        // throw.
        if (i < 0) {
            return null;
        }
        return columnIdentifiers.get(i);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // No cell is ever editable.
        return false;
    }

}
