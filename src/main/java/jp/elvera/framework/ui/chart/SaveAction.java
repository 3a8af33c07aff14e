/*
 * Swing action behind the Save button: it writes 0 to the editor's returnValue, where CancelAction
 * and closing the window write 1, then hides the editor's dialog.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 変更を適用してウィンドウを閉じるアクション
 */
class SaveAction extends AbstractAction {
	/** 軸エディタ */
	final CorrelationScatterPlotAxisEditor editor;

	/**
	 * コンストラクタ
	 * @param editor
	 * 軸エディタ
	 */
	public SaveAction(final CorrelationScatterPlotAxisEditor editor) {
		super("Save");
		this.editor = editor;
		putValue("ShortDescription", "Apply changes and close this window.");
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// 保存扱い
		editor.returnValue = 0;
		editor.dialog.setVisible(false);
	}
}
