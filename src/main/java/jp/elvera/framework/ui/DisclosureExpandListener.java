/*
 * Effect listener that animates a VerticalDisclosurePane opening, in the same way as the collapse
 * listener but with EXPAND events. At the start it fires disclosureExpanding and pins each sibling
 * to its current height. Each update fixes the pane's height to header plus main panel plus insets
 * and revalidates. At the end it revalidates and fires disclosureExpanded.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

/**
 * ディスクロージャの展開処理を行うリスナ
 */
class DisclosureExpandListener implements EffectListener {

    /** ペイン */
    final VerticalDisclosurePane pane;

    /**
     * コンストラクタ
     */
    DisclosureExpandListener(final VerticalDisclosurePane pane) {
        this.pane = pane;
    }

    /**
     * 処理アップデート時
     * [effectUpdate メソッド]
     *  Effectがcomputeメソッドを呼ぶ毎に発生するイベントです。
     * @param e イベント
     */
    @Override
    public void effectUpdate(final EffectEvent e) {
        final Insets insets = pane.getInsets();

        // With a header of 20, a main panel of 250 and insets of 3 above and below, the pane is
        // fixed at 276 pixels for this step.
        final int height = pane.headerPanel.getHeight() +
                pane.mainPanel.getHeight() +
                insets.top + insets.bottom;
        pane.setMaximumSize(new Dimension(pane.getMaximumSize().width, height));
        pane.setMinimumSize(new Dimension(pane.getMinimumSize().width, height));
        pane.setPreferredSize(new Dimension(pane.getPreferredSize().width, height));

        pane.revalidate();
    }

    /**
     * 処理終了時
     * effectEnd メソッド
     * effectが終了したときに発生するイベントです。
     * @param e イベント
     */
    @Override
    public void effectEnd(final EffectEvent e) {
        pane.revalidate();

        // ディスクロージャーイベントの起動
        final DisclosureEvent event = new DisclosureEvent(pane, DisclosureEvent.Type.EXPAND);
        // Listeners are read from the pane's listenerList at the moment of the event, so any
        // listener added during the animation is included.
        final DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
        for (final DisclosureListener listener : listeners) {
            listener.disclosureExpanded(event);
        }
    }

    /**
     * 処理開始時
     * [effectStart メソッド]
     * effectが開始したときに発生するイベントです。
     * @param e イベント
     */
    @Override
    public void effectStart(final EffectEvent e) {
        /*
         * 展開時に面積を広げるための処理を開始したときに、
         * 他のコンポーネントのサイズを現在の高さに固定する
         */

        // ディスクロージャーイベントの起動
        final DisclosureEvent event = new DisclosureEvent(pane, DisclosureEvent.Type.EXPAND);
        // Listeners hear disclosureExpanding before the siblings are pinned.
        final DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
        for (final DisclosureListener listener : listeners) {
            listener.disclosureExpanding(event);
        }

        // 他のコンポーネントのサイズを固定させる
        for (final Component comp : pane.getParent().getComponents()) {
            if (!comp.equals(pane)) {
                final int height = comp.getSize().height;
                comp.setMaximumSize(new Dimension(comp.getMaximumSize().width, height));
                comp.setMinimumSize(new Dimension(comp.getMinimumSize().width, height));
                comp.setPreferredSize(new Dimension(comp.getPreferredSize().width, height));
            }
        }
    }
}
