/*
 * Opens the color-by-parameter window on a double click over the panel and, only if that window
 * reports a save, updates the color view and refreshes the plot.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * ダブルクリックでカラーパラメータウィンドウを表示するリスナー
 */
class ColorParameterMouseListener extends MouseAdapter {

	/** 相関散布図パネル */
	final CorrelationScatterPlotPanel panel;

	/**
	 * コンストラクタ
	 * 
	 * @param panel 相関散布図パネル
	 */
	ColorParameterMouseListener(final CorrelationScatterPlotPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		CorrelationScatterPlotPanel.LOGGER.finer("in");
		if (e.getClickCount() != 2) {
			return;
		}

		if (panel.dataset == null) {
			CorrelationScatterPlotPanel.LOGGER.finer("dataset is invalid");
			return;
		}

		panel.colorByParameterWindow.setDataset(panel.dataset);

		// ウィンドウの表示位置を計算
		Point windowPos = new Point((panel.colorViewPanel.getWidth() + 8),
				(panel.colorViewPanel.getHeight() - panel.colorByParameterWindow.getHeight()) / 2);

		// 親フレームの最前面表示を一時的に解除
		JFrame correlationScatterPlot = (JFrame) SwingUtilities.getWindowAncestor(panel);
		// The always-on-top parent frame is lowered while the window is open so it cannot cover
		// it, then raised again below.
		correlationScatterPlot.setAlwaysOnTop(false);

		// スクリーン座標に変換
		SwingUtilities.convertPointToScreen(windowPos, panel.colorViewPanel);

		// windowPos comes from colorViewPanel's size: a 200 by 300 panel and a 100-high window
		// give (208, 100), 8 pixels to its right, vertically centred.
		panel.colorByParameterWindow.setModal(true);
		panel.colorByParameterWindow.setLocation(windowPos);
		// After setModal(true) this call blocks until the window closes, so isSaved below reads
		// its final state.
		panel.colorByParameterWindow.setVisible(true);

		// 最前面表示を戻す
		correlationScatterPlot.setAlwaysOnTop(true);

		// 保存されなかった場合は何もしない
		if (!panel.colorByParameterWindow.isSaved()) {
			return;
		}

		// カラー表示を更新
		panel.updateColorView();

		// プロットを再描画
		panel.refreshPlot();
	}

}
