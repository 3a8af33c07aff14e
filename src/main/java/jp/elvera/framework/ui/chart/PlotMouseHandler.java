package jp.elvera.framework.ui.chart;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import jp.elvera.framework.ui.SelectionMode;

/**
 * クリックと矩形でサンプルグループを選択するリスナー
 * 
 * Shift adds to the selection, the menu shortcut key (Ctrl, or Command on macOS) inverts it, and
 * otherwise the new selection replaces the old one. Dragging previews the rectangle; releasing the
 * button commits the selection and publishes it.
 */
class PlotMouseHandler extends MouseAdapter {

	/** 相関散布図パネル */
	final CorrelationScatterPlotPanel panel;

	/** Where the button went down, in panel coordinates; null when no press is in progress. */
	private Point pressPoint;

	private boolean dragged;

	PlotMouseHandler(final CorrelationScatterPlotPanel panel) {
		this.panel = panel;
	}

	private static SelectionMode getSelectionMode(final MouseEvent e) {
		if (e.isShiftDown()) {
			return SelectionMode.ADD;
		}
		if ((e.getModifiersEx() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) != 0) {
			return SelectionMode.INVERT;
		}
		return SelectionMode.REPLACE;
	}

	private Rectangle getBounds(final Point p) {
		final Rectangle bounds = new Rectangle(pressPoint);
		bounds.add(p);
		return bounds;
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		// Only presses on the plot area start a selection, not those on the tool bar or controls.
		if (!SwingUtilities.isLeftMouseButton(e) || !panel.mainPanel.getBounds().contains(e.getPoint())) {
			return;
		}
		pressPoint = e.getPoint();
		dragged = false;
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		if (pressPoint == null) {
			return;
		}
		dragged = true;
		// paint draws the rectangle and the previewed selection, then clears selectionBounds.
		panel.selectionBounds = getBounds(e.getPoint());
		panel.selectInRectangle(getSelectionMode(e));
		panel.repaint();
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		if (pressPoint == null) {
			return;
		}
		if (dragged) {
			panel.selectionBounds = getBounds(e.getPoint());
			panel.selectInRectangle(getSelectionMode(e));
			panel.selectionBounds = null;
		} else {
			panel.selectAtPoint(e.getPoint(), getSelectionMode(e));
		}
		pressPoint = null;
		// The panel ignores the notification of its own selection.
		panel.mySelection = true;
		try {
			panel.commitSelection();
		} finally {
			panel.mySelection = false;
		}
		panel.repaint();
	}
}
