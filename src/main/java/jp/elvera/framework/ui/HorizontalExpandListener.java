/*
 * Relays an expand animation to a HorizontalDisclosurePane. Each update fixes minimum, maximum and
 * preferred size to the header width plus the growing main width. At start it fires
 * disclosureExpanding. At the end it removes itself from the effect, releases the minimum and
 * maximum sizes and fires disclosureExpanded.
 */
package jp.elvera.framework.ui;

import java.awt.Dimension;

import jp.elvera.framework.ui.effect.Effect;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

class HorizontalExpandListener implements EffectListener {

    final HorizontalDisclosurePane pane;

    HorizontalExpandListener(HorizontalDisclosurePane pane) {
        this.pane = pane;
    }

    @Override
    public void effectUpdate(EffectEvent e) {
        int headerWidth = pane.buttonPanel.getWidth();
        // Falls back to the preferred width while the header is still unlaid at width 0. Example:
        // 24 plus a main width of 60 gives 84.
        if (headerWidth == 0) {
            headerWidth = pane.buttonPanel.getPreferredSize().width;
        }
        int mainWidth = pane.mainPanel.getWidth();
        Dimension size = new Dimension(headerWidth + mainWidth, pane.getHeight());
        pane.setMaximumSize(size);
        pane.setMinimumSize(size);
        pane.setPreferredSize(size);
        pane.revalidate();
    }

    @Override
    public void effectEnd(EffectEvent e) {
        Effect source = (Effect) e.getSource();
        source.removeEffectListener(this);
        // The preferred size stays at the final animated width; only the limits are removed.
        pane.setMinimumSize(null);
        pane.setMaximumSize(null);
        pane.revalidate();

        DisclosureEvent de = new DisclosureEvent(pane, DisclosureEvent.Type.EXPAND);
        DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
        for (DisclosureListener listener : listeners) {
            listener.disclosureExpanded(de);
        }
    }

    @Override
    public void effectStart(EffectEvent e) {
        DisclosureEvent de = new DisclosureEvent(pane, DisclosureEvent.Type.EXPAND);
        DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
        for (DisclosureListener listener : listeners) {
            listener.disclosureExpanding(de);
        }
    }

}
