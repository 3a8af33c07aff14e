package jp.elvera.framework.ui.chart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * ダブルクリックで軸の設定ダイアログを表示するリスナー
 */
class AxisBarMouseListener extends MouseAdapter {

	/** 相関散布図パネル */
	final CorrelationScatterPlotPanel panel;

	AxisBarMouseListener(final CorrelationScatterPlotPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		if (e.getClickCount() != 2) {
			return;
		}
		final AxisBar axisBar = (AxisBar) e.getSource();
		final boolean horizontal = axisBar == panel.horizontalAxisBar;
		final SignalAxisModel original = axisBar.getModel();
		// The editor works on a copy. Preview puts that copy on the axis; Save keeps it and stores
		// it in the configuration, while Cancel or closing puts the original back.
		final CorrelationScatterPlotAxisEditor editor = new CorrelationScatterPlotAxisEditor(original);
		editor.addPreviewActionListener(event -> apply(horizontal, editor.getSelectedModel()));
		if (editor.showDialog(axisBar, e.getPoint()) == 0) {
			apply(horizontal, editor.getSelectedModel());
			panel.saveAxisModel(editor.getSelectedModel(), horizontal);
		} else if (axisBar.getModel() != original) {
			apply(horizontal, original);
		}
	}

	private void apply(final boolean horizontal, final SignalAxisModel model) {
		if (horizontal) {
			panel.applyHorizontalAxisModel(model);
		} else {
			panel.applyVerticalAxisModel(model);
		}
		panel.controlPanel.reset();
	}
}
