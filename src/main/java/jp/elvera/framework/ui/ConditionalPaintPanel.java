/*
 * A panel that paints its child components only while the owning pane's viewPaintingEnabled flag
 * is true.
 */
package jp.elvera.framework.ui;

import java.awt.Graphics;
import java.awt.LayoutManager;
import java.util.Objects;

import javax.swing.JPanel;

class ConditionalPaintPanel extends JPanel {

	final HorizontalDisclosurePane pane;

	ConditionalPaintPanel(HorizontalDisclosurePane pane, LayoutManager layout) {
		super(layout);

		Objects.requireNonNull(pane);

		this.pane = pane;
	}

	@Override
	protected void paintChildren(Graphics g) {
		// When the flag is false the children are skipped, but the panel's own painting still
		// happens.
		if (pane.viewPaintingEnabled) {
			super.paintChildren(g);
		}
	}
}
