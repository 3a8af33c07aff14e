package jp.elvera.framework.ui;

import javax.swing.table.DefaultTableModel;

/**
 * JTableで使用するカスタムテーブルモデル
 */
class NonEditableTableModel extends DefaultTableModel{


	/**
	 * コンストラクタ
	 */
	NonEditableTableModel(Object[][] data, Object[] columnNames){
		super(data, columnNames);
	}


	/**
	 * 表中の指定したカラムに設定されたオブジェクトを返す
	 * @param col カラム
	 * @return カラムに設定されたオブジェクト
	 */
	Object getColumn(int col){
		// Negative indexes, such as -1 from a miss in the header, return null. Indexes past the
		// end throw from the Vector.
		if(col < 0){
			return null;
		}

		return columnIdentifiers.get(col);
	}

	/**
	 * 表中のセルを編集可能にするか否か
	 * @param row 行
	 * @param col 列
	 * @return セルを編集可能にするならtrue、そうでないならfalse
	 */
	@Override
	public boolean isCellEditable(int row, int col){
		// No cell is ever editable, whatever the row or column.
		return false;
	}
}
