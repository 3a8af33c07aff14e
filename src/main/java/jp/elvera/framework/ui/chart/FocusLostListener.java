/*
 * Calls the owner's applyInput when a component permanently loses focus; temporary losses, such as
 * focus passing to another window, leave the input unapplied.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * フォーカス喪失時に入力を反映するリスナー
 */
class FocusLostListener extends FocusAdapter {

	/** 入力の反映先 */
	final AxisModelHolder owner;

	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 * 入力の反映先
	 */
	FocusLostListener(final AxisModelHolder owner) {
		this.owner = owner;
	}

	@Override
	public void focusLost(final FocusEvent focusEvent) {
		// 一時的なフォーカス喪失は無視する
		if (focusEvent.isTemporary()) {
			return;
		}

		owner.applyInput();
	}
}
