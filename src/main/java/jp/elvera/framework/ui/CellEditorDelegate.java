/*
 * Holds the value and event logic for a LineWrapTableCellEditor: the edited value lives as text in
 * the editor's text area, and ending an edit clears the editor's table reference before firing the
 * stop or cancel notification. Action and item events are both turned into a request to stop
 * editing.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Objects;

/**
 * テーブルセルエディタのデリゲートクラス
 */
class CellEditorDelegate implements ActionListener, ItemListener{
	final LineWrapTableCellEditor editor;

	/**
	 * コンストラクタ
	 */
	CellEditorDelegate(LineWrapTableCellEditor editor){
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	/**
	 * 編集値（セルの値）を取得する。
	 * @return 編集値
	 */
	public Object getCellEditorValue() {
		return editor.textArea.getText();
	}

	/**
	 * 編集値（セルの値）を設定する。
	 * @param value 編集値
	 */
	public void setCellEditorValue(Object value){
		// A null value is shown as empty text; any other value through its toString.
		editor.textArea.setText((value != null)? value.toString() : "");
	}

	/**
	 * セル編集開始イベントが発生したか否かを判定する。
	 * @return 編集開始イベントが発生した場合は「true」
	 */
	public boolean isStartEvent(EventObject e){
		if(e instanceof MouseEvent){
			// A mouse event starts editing once its click count reaches the editor's threshold;
			// with a threshold of 2, a single click gives false and a double click true.
			return editor.clickCountToStart <= ((MouseEvent)e).getClickCount();
		} else if(e instanceof KeyEvent keyEvent){
			// A key event is refused only when it is the Meta key with the platform shortcut
			// modifier; other keys and other event types start editing.
			return ((keyEvent.getKeyCode() != KeyEvent.VK_META) || (!FrameworkComponentUtilities.isShortcutModifier(keyEvent)));
		}

		return true;
	}

	/**
	 * セル編集可能か否かを判定する。
	 * @return セルが編集可能な場合は「true」
	 */
	public boolean isCellEditable(EventObject e){
		return true;
	}

	/**
	 * セルを選択可能か否かを判定する。
	 * @return セルが選択可能な場合は「true」
	 */
	public boolean shouldSelectCell(EventObject event){
		return true;
	}

	/**
	 * セルの編集を終了する。
	 * @return 「true」
	 */
	public boolean stopEditing(){
		editor.table = null;
		editor.fireEditingStopped();

		return true;
	}

	/**
	 * セルの編集をキャンセルする。
	 */
	public void cancelEditing(){
		editor.table = null;
		editor.fireEditingCanceled();
	}

	/**
	 * テキストエディタでアクション発生時の処理。<br>
	 * 押下イベント発生時は編集終了（編集値をセルに設定する）したい。
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		editor.stopCellEditing();
	}

	/**
	 * テキストエディタでアイテム変更時の処理。<br>
	 * 選択イベント発生時は編集終了（編集値をセルに設定する）したい。
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		editor.stopCellEditing();
	}
}
