/*
 * Makes every checkbox column of the lookup page's table follow the page's select-all checkbox,
 * then refreshes the Next button state and repaints the table header.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JCheckBox;

/**
 * 全選択チェックボックスの操作を処理するリスナー
 */
class CheckAllActionListener implements ActionListener{
	final LookupPage2 page;

	/**
	 * コンストラクタ
	 */
	CheckAllActionListener(LookupPage2 page){
		Objects.requireNonNull(page);
		this.page = page;
	}

	/**
	 * 全選択チェックボックス操作時に呼び出される<br>
	 * テーブルの全チェックボックスの選択状態を全選択チェックボックスに合わせる。
	 * @param evt アクションイベント
	 */
	@Override
	public void actionPerformed(ActionEvent evt){
		if(evt.getSource() != page.checkAllBox){
			return;
		}

		ColumnTableModel model = (ColumnTableModel)page.table.getModel();

		//先頭カラム以外のチェックボックスの選択状態を変更する
		int count = page.table.getColumnCount();
		// Starts at view column 1, so the first displayed column is never changed; each view index
		// is mapped to its model index before its JCheckBox identifier is looked up.
		for(int i = 1; i < count; i++){
			Object obj = model.getColumn(page.table.convertColumnIndexToModel(i));
			boolean all = page.checkAllBox.isSelected();
			if(obj instanceof JCheckBox checkBox){
				//カラムがJCheckBoxの場合は選択状態を合わせる
				checkBox.setSelected(all);
			}
		}

		//チェック状態の変更を反映する
		page.updateNextButton();

		//カラムヘッダの再描写
		page.table.getTableHeader().repaint();
	}
}
