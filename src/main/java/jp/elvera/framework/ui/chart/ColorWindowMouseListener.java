/*
 * A double-click opens the panel's colour-by-parameter window as a modal window beside the colour
 * view panel, loaded with the current dataset. The main window's always-on-top flag is cleared
 * while it shows and restored afterwards. Only if that window reports its settings saved are the
 * colour view updated and the plot refreshed.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

class ColorWindowMouseListener extends MouseAdapter {
    final CorrelationScatterPlotPanel panel;

    ColorWindowMouseListener(CorrelationScatterPlotPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        CorrelationScatterPlotPanel.LOGGER.finer("in");
        // Only a click count of exactly two opens the window.
        if (e.getClickCount() != 2) {
            return;
        }

        // Without a dataset, the window is never opened.
        if (this.panel.dataset == null) {
            CorrelationScatterPlotPanel.LOGGER.finer("dataset is invalid");
            return;
        }
        this.panel.colorByParameterWindow.setDataset(this.panel.dataset);

        // 点のカラーリングウィンドウを表示する
        // ウィンドウの表示位置を決定する
        Point location = new Point(this.panel.colorViewPanel.getWidth() + 8,
                (this.panel.colorViewPanel.getHeight() - this.panel.colorByParameterWindow.getHeight()) / 2);

        // カラーリングウィンドウが前面に出るように本体ウィンドウの最前面表示を解除しておく
        JFrame parentWindow = (JFrame) SwingUtilities
                .getWindowAncestor(this.panel);
        // The cast requires the panel's window ancestor to be a JFrame.
        parentWindow.setAlwaysOnTop(false);

        // カラー表示パネル上の位置を画面座標に変換する
        SwingUtilities.convertPointToScreen(location,
                this.panel.colorViewPanel);

        // 点のカラーリングウィンドウを表示する
        this.panel.colorByParameterWindow.setModal(true);
        // The location was computed in the colour view's coordinates: 8 px past its right edge,
        // with y centring the window on it; e.g. a 300 px panel and a 200 px window give y = 50.
        this.panel.colorByParameterWindow.setLocation(location);
        // The isSaved check below relies on this call returning only after the window is closed,
        // as a modal window does.
        this.panel.colorByParameterWindow.setVisible(true);

        // もとに戻す
        parentWindow.setAlwaysOnTop(true);

        // 点のカラーリングウィンドウでの設定を保存しない場合は何もしない
        if (!this.panel.colorByParameterWindow.isSaved()) {
            // Skips both the colour view update and the redraw.
            return;
        }

        // 利用するカラーリング方法を取得する
        this.panel.updateColorView();

        // プロットを更新
        this.panel.refreshPlot();
    }
}
