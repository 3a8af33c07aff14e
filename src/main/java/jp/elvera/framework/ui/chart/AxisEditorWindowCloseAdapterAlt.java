/*
 * Handles closing the axis editor's window from its frame by writing 1 to the editor's
 * returnValue, the value CancelAction also writes for a cancel.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 軸エディタのウィンドウが閉じられたときにキャンセル扱いにするアダプタ
 */
class AxisEditorWindowCloseAdapterAlt extends WindowAdapter {

	/** 軸エディタ */
	final CorrelationScatterPlotAxisEditor editor;

	/**
	 * コンストラクタ
	 */
	AxisEditorWindowCloseAdapterAlt(final CorrelationScatterPlotAxisEditor editor) {
		this.editor = editor;
	}

	@Override
	public void windowClosing(final WindowEvent e) {
		// キャンセル扱い
		editor.returnValue = 1;
	}
}
