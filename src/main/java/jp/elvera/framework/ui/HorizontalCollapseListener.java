/*
 * Relays a collapse animation to a HorizontalDisclosurePane. On each update it pins the pane's
 * sizes to the header width plus the current main width. At start it fires disclosureCollapsing to
 * the pane's listeners. At the end it detaches itself, frees the minimum and maximum sizes and
 * fires disclosureCollapsed.
 */
package jp.elvera.framework.ui;

import java.awt.Dimension;

import jp.elvera.framework.ui.effect.Effect;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

class HorizontalCollapseListener implements EffectListener {

    final HorizontalDisclosurePane pane;

    HorizontalCollapseListener(HorizontalDisclosurePane pane) {
        this.pane = pane;
    }

    @Override
    public void effectUpdate(EffectEvent e) {
        int headerWidth = pane.buttonPanel.getWidth();
        // A width of 0 means the header has not been laid out yet. Example: preferred header width
        // 24 and main width 180 give a pinned width of 204 at the pane's current height.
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

    /**
     * ペインが最小に収縮されたときの処理を行う。
     */
    @Override
    public void effectEnd(EffectEvent e) {
        Effect source = (Effect) e.getSource();
        source.removeEffectListener(this);
        // Only the minimum and maximum sizes are cleared, so the preferred size keeps the last
        // width set during the animation.
        pane.setMinimumSize(null);
        pane.setMaximumSize(null);
        pane.revalidate();

        DisclosureEvent de = new DisclosureEvent(pane, DisclosureEvent.Type.COLLAPSE);
        DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
        for (DisclosureListener listener : listeners) {
            listener.disclosureCollapsed(de);
        }
    }

    @Override
    public void effectStart(EffectEvent e) {
        DisclosureEvent de = new DisclosureEvent(pane, DisclosureEvent.Type.COLLAPSE);
        DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
        for (DisclosureListener listener : listeners) {
            listener.disclosureCollapsing(de);
        }
    }

}
