package jp.elvera.framework.ui;

import javax.swing.table.TableModel;

/**
 * 編集可能なテーブルの基底クラス.
 */
public class EditableTable extends DefaultTable {

	/**
	 * コンストラクタ.
	 *
	 * @param model テーブルモデル
	 */
	public EditableTable(final TableModel model) {
		super(model);
	}
}
