package jp.elvera.framework.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.TransferHandler;

/**
 * Starts dragging the region of a {@link RegionLabel} when the label is pressed.
 */
class RegionLabelMouseListener extends MouseAdapter {

	final RegionLabel label;

	RegionLabelMouseListener(final RegionLabel label) {
		this.label = label;
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		// An empty label has nothing to drag.
		if (this.label.getRegion() != null) {
			this.label.getTransferHandler().exportAsDrag(this.label, e, TransferHandler.COPY);
		}
	}
}
