/*
 * Forwards a key action from the cell editor to its table: the action's NAME is used as the key
 * into the table's ActionMap, and a new event with the table as source and the original ID and
 * modifiers is passed on. A name with no matching table action does nothing.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * キーアクションを転送するアクションクラス
 */
class ForwardingTableAction extends AbstractAction{
	final LineWrapTableCellEditor editor;

	/**
	 * コンストラクタ
	 * @param id コマンドID
	 */
	public ForwardingTableAction(LineWrapTableCellEditor editor, String id){
		super(id);

		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	/**
	 * キーアクションを転送する。
	 * @param e アクションイベント
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String id = (String)getValue(Action.NAME);
		ActionEvent evt = new ActionEvent(editor.table, e.getID(), id, e.getModifiers());
		Action act = editor.table.getActionMap().get(id);
		if(act != null){
			act.actionPerformed(evt);
		}
	}
}
