/*
 * Swing action behind the Cancel button, with its label and tooltip set in the constructor: it
 * writes 1 to the editor's returnValue, where SaveAction writes 0.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 変更を破棄してウィンドウを閉じるアクション
 */
class CancelAction extends AbstractAction {

	/** 軸エディタ */
	final CorrelationScatterPlotAxisEditor editor;

	/**
	 * コンストラクタ
	 * @param editor
	 * 軸エディタ
	 */
	public CancelAction(final CorrelationScatterPlotAxisEditor editor) {
		super("Cancel");
		this.editor = editor;
		putValue("ShortDescription", "Discard changes and close this window.");
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// キャンセル扱い
		editor.returnValue = 1;
		// returnValue is written before the dialog is hidden, so code that reads it after the
		// dialog closes sees the new value.
		editor.dialog.setVisible(false);
	}
}
