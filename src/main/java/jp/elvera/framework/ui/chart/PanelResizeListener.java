/*
 * Calls the panel's refreshPlot on every resize event of the component this listener is registered
 * on, so the plot is redrawn.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * パネルのリサイズ時にプロットを再描画するリスナー
 */
class PanelResizeListener extends ComponentAdapter {

	/** 相関散布図パネル */
	final CorrelationScatterPlotPanel panel;

	/**
	 * コンストラクタ
	 * 
	 * @param panel 相関散布図パネル
	 */
	PanelResizeListener(final CorrelationScatterPlotPanel panel) {
		this.panel = panel;
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		panel.refreshPlot();
	}
}
