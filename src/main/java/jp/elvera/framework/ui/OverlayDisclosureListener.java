/*
 * Bridges disclosure events to an overlay. Both the expanding and the collapsing events call
 * beginAnimation, and both the expanded and the collapsed events call endAnimation. Each begin is
 * therefore paired with the matching end of the same transition.
 */
package jp.elvera.framework.ui;

import java.util.Objects;

import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;

class OverlayDisclosureListener implements DisclosureListener {

	final HorizontalDisclosureOverlay overlay;

	OverlayDisclosureListener(HorizontalDisclosureOverlay overlay) {
		Objects.requireNonNull(overlay);

		this.overlay = overlay;
	}

	@Override
	public void disclosureExpanding(DisclosureEvent e) {
		overlay.beginAnimation();
	}

	@Override
	public void disclosureCollapsing(DisclosureEvent e) {
		overlay.beginAnimation();
	}

	@Override
	public void disclosureExpanded(DisclosureEvent e) {
		overlay.endAnimation();
	}

	@Override
	public void disclosureCollapsed(DisclosureEvent e) {
		overlay.endAnimation();
	}
}
