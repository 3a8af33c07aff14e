/*
 * Preview action that leaves the editor's dialog open and passes the press on to every
 * ActionListener in the editor's listenerList, with the editor as the event source.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * ウィンドウを閉じずに変更を適用するアクション
 */
class PreviewAction extends AbstractAction {

	/** 軸エディタ */
	final CorrelationScatterPlotAxisEditor editor;

	/**
	 * コンストラクタ
	 * @param editor
	 * 軸エディタ
	 */
	public PreviewAction(final CorrelationScatterPlotAxisEditor editor) {
		super("Preview");
		this.editor = editor;
		putValue("ShortDescription", "Apply changes without closing this window");
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// 登録されたActionListenerへエディタを発生元として通知する
		Object[] listeners = editor.listenerList.getListenerList();
		ActionEvent event = null;
		// EventListenerList stores class and listener in pairs, so the loop steps by two from the
		// last pair, firing the most recently added listener first.
		for (int i = listeners.length - 2; 0 <= i; i -= 2) {
			if (listeners[i] != ActionListener.class) {
				continue;
			}
			if (event == null) {
				// The event is built once, lazily, and shared by all listeners, so none is created
				// when no ActionListener is registered.
				event = new ActionEvent(editor, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
			}
			((ActionListener)listeners[i + 1]).actionPerformed(event);
		}
	}
}
