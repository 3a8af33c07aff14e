/*
 * Toggles the JRadioButton stored as a column identifier when its header is clicked, then repaints
 * the header so the new state shows.
 */
package jp.elvera.framework.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * ラジオボタンヘッダーをクリックされたときにラジオボタンの選択状態を切り替える
 */
class RadioHeaderClickListener extends MouseAdapter{
	@Override
	public void mouseClicked(MouseEvent evt){
		LookupPage1.logger.finest("mouseClicked in");
		JTableHeader header = (JTableHeader)evt.getSource();
		JTable table = header.getTable();
		TableColumnModel colModel = table.getColumnModel();
		// A click past the last column gives view index -1, which stays -1 after conversion, and
		// getColumn returns null for it.
		int col = table.convertColumnIndexToModel(colModel.getColumnIndexAtX(evt.getX()));

		//カラムのオブジェクトを取得する
		NonEditableTableModel model = (NonEditableTableModel)table.getModel();
		Object obj = model.getColumn(col);
		if(obj instanceof JRadioButton radioButton){
			radioButton.setSelected(!radioButton.isSelected());
			header.repaint();
		}
	}
}
