/*
 * Swing action that inserts a line feed into the given editor's text area at the current caret
 * position; the editor must be non-null and is fixed at construction.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * エディタに改行文字を挿入するキーアクション
 */
class InsertNewlineAction extends AbstractAction{
	final LineWrapTableCellEditor editor;

	/**
	 * コンストラクタ
	 */
	InsertNewlineAction(LineWrapTableCellEditor editor){
		super();

		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	/**
	 * キーアクション実行時にエディタに改行文字を挿入する。
	 * @param e アクションイベント
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		editor.textArea.insert("\n", editor.textArea.getCaretPosition());
	}
}
