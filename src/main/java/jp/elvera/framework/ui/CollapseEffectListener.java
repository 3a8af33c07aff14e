/*
 * Drives a HorizontalDisclosurePane through a collapse effect: each update pins the pane's
 * minimum, maximum and preferred size to the main panel's current width plus the button panel's
 * width, so layout follows the effect frame by frame. At the start and at the end it tells the
 * pane's DisclosureListeners that collapsing has begun or finished, and at the end it also
 * detaches itself from the effect and lifts the size limits.
 */
package jp.elvera.framework.ui;

import java.awt.Dimension;
import java.util.Objects;

import jp.elvera.framework.ui.effect.Effect;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

/**
 * HorizontalDisclosurePaneの折りたたみエフェクト処理を行うリスナー
 */
class CollapseEffectListener implements EffectListener{
	final HorizontalDisclosurePane pane;

	/**
	 * コンストラクタ
	 */
	CollapseEffectListener(HorizontalDisclosurePane pane){
		Objects.requireNonNull(pane);

		this.pane = pane;
	}

	/**
	 * エフェクトの進行に合わせて、折りたたみ中のペインのサイズを更新する
	 */
	@Override
	public void effectUpdate(EffectEvent e) {
		//ボタンパネルの幅を取得する
		int pad = pane.buttonPanel.getWidth();
		// Before the button panel has been laid out its width is 0, so its preferred width is used
		// instead.
		if(pad == 0){
			pad = pane.buttonPanel.getPreferredSize().width;
		}

		//メインパネルの幅を取得する
		int width = pane.mainPanel.getWidth();

		//ペインのサイズを更新する
		Dimension size = new Dimension(width + pad, pane.getHeight());
		pane.setMaximumSize(size);
		pane.setMinimumSize(size);
		pane.setPreferredSize(size);

		pane.revalidate();
	}

	/**
	 * エフェクトの完了時にサイズの制約を解除し、イベント通知を行う
	 */
	@Override
	public void effectEnd(EffectEvent e) {
		//エフェクトが完了したためイベントリスナーは不要なため削除
		Effect effect = (Effect)e.getSource();
		// Detaching here means a later effect on the same pane needs the listener added again.
		effect.removeEffectListener(this);

		//サイズの制約を解除する
		pane.setMinimumSize(null);
		// Only minimum and maximum are cleared; the preferred size stays at the value from the
		// last update.
		pane.setMaximumSize(null);
		pane.revalidate();

		//コレクションのコピーを取得する
		DisclosureEvent evt = new DisclosureEvent(pane, DisclosureEvent.Type.COLLAPSE);
		DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
		for(DisclosureListener listener : listeners){
			listener.disclosureCollapsed(evt);
		}
	}

	/**
	 * エフェクト開始時に折りたたみ中のイベント通知を行う。
	 */
	@Override
	public void effectStart(EffectEvent e) {
		//コレクションのコピーを取得する
		DisclosureEvent evt = new DisclosureEvent(pane, DisclosureEvent.Type.COLLAPSE);
		DisclosureListener[] listeners = pane.listenerList.getListeners(DisclosureListener.class);
		for(DisclosureListener listener : listeners){
			listener.disclosureCollapsing(evt);
		}
	}
}
