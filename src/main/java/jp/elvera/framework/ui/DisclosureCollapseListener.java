/*
 * Effect listener that animates a VerticalDisclosurePane closing. When the effect starts, it tells
 * the pane's DisclosureListeners that collapsing has begun and pins every sibling in the parent to
 * its current height. On each update it pins the pane's own height to header plus main panel plus
 * insets, then revalidates. At the end it detaches itself from the effect, revalidates and fires
 * disclosureCollapsed.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import jp.elvera.framework.ui.effect.Effect;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

/**
 * ディスクロージャの畳む処理を行うリスナ
 */
class DisclosureCollapseListener implements EffectListener {

    /** ペイン */
    final VerticalDisclosurePane pane;

    /**
     * コンストラクタ
     */
    DisclosureCollapseListener(final VerticalDisclosurePane pane) {
        this.pane = pane;
    }

    /**
     * 処理アップデート時
     * effectUpdate メソッド Effectがcomputeメソッドを呼ぶ毎に発生するイベントです。
     * @param e イベント
     */
    @Override
    public void effectUpdate(final EffectEvent e) {
        Insets insets = pane.getInsets();

        // Example: a header of 20, a main panel of 100 and insets of 2 at top and bottom give 124.
        // Setting the maximum, minimum and preferred heights alike leaves the layout no other
        // height to give the pane as the main panel's height changes.
        int height = pane.headerPanel.getHeight() +
                pane.mainPanel.getHeight() +
                insets.top + insets.bottom;
        pane.setMaximumSize(new Dimension(pane.getMaximumSize().width, height));
        pane.setMinimumSize(new Dimension(pane.getMinimumSize().width, height));
        pane.setPreferredSize(new Dimension(pane.getPreferredSize().width, height));

        pane.revalidate();
    }

    /**
     * 処理終了時
     * effectEnd メソッド effectが終了したときに発生するイベントです。
     * @param e イベント
     */
    @Override
    public void effectEnd(final EffectEvent e) {
        ((Effect) e.getSource()).removeEffectListener(this);
        pane.revalidate();

        DisclosureEvent event = new DisclosureEvent(pane, DisclosureEvent.Type.COLLAPSE);
        DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
        for (DisclosureListener listener : listeners) {
            listener.disclosureCollapsed(event);
        }
    }

    /**
     * 処理開始時
     * effectStart メソッド effectが開始したときに発生するイベントです。
     * @param e イベント
     */
    @Override
    public void effectStart(final EffectEvent e) {
        /*
         * 折り畳み時の処理を開始したときに、リスナに通知し、
         * ほかのコンポーネントの大きさを現在の高さに固定する
         */
        DisclosureEvent event = new DisclosureEvent(pane, DisclosureEvent.Type.COLLAPSE);
        DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
        for (DisclosureListener listener : listeners) {
            listener.disclosureCollapsing(event);
        }
        // The pane must already have a parent. Each sibling gets maximum, minimum and preferred
        // heights equal to its current height, so it keeps its size while the pane's height
        // changes. This listener does not reset those limits.
        for (Component comp : pane.getParent().getComponents()) {
            if (!comp.equals(pane)) {
                int height = comp.getSize().height;
                comp.setMaximumSize(new Dimension(comp.getMaximumSize().width, height));
                comp.setMinimumSize(new Dimension(comp.getMinimumSize().width, height));
                comp.setPreferredSize(new Dimension(comp.getPreferredSize().width, height));
            }
        }
    }
}
