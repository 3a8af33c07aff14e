/*
 * Treats closing the axis editor's window from its frame as a cancel, by writing 1 to the editor's
 * returnValue, the same value CancelAction writes.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 軸エディタのウィンドウが閉じられたときにキャンセル扱いにするアダプタ
 */
class AxisEditorWindowCloseAdapter extends WindowAdapter {

	/** 軸エディタ */
	final CorrelationScatterPlotAxisEditor editor;

	/**
	 * コンストラクタ
	 * @param editor
	 * 軸エディタ
	 */
	AxisEditorWindowCloseAdapter(final CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void windowClosing(final WindowEvent e) {
		// キャンセル扱い
		editor.returnValue = 1;
	}
}
