/*
 * A toggle action that switches arrow drawing between consecutive sample groups on the correlation
 * scatter plot: a button bound to it keeps SELECTED_KEY current, and actionPerformed hands that
 * state to the panel's setArrowMode.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;

/**
 * 連続するサンプルグループの間に矢印を描くかを切り替えるアクション
 */
class ArrowModeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** 相関散布図パネル */
	final CorrelationScatterPlotPanel panel;

	ArrowModeAction(final CorrelationScatterPlotPanel panel) {
		super("Arrow Mode");
		this.panel = panel;
		putValue(SHORT_DESCRIPTION, "Draw arrows between consecutive sample groups");
		putValue(SMALL_ICON, UIManager.getIcon("subio.arrowIcon"));
		// A toggle button keeps this value equal to its selected state.
		putValue(SELECTED_KEY, Boolean.FALSE);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Boolean.TRUE.equals counts a missing or null selected value as off.
		panel.setArrowMode(Boolean.TRUE.equals(getValue(Action.SELECTED_KEY)));
	}
}
