package jp.elvera.framework.ui.chart;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * 縦軸の軸モデルを対象とするMinBoundCodec
 */
class SecondAxisModelAccessorA extends MinBoundCodec {

	/** 軸モデルの保持元 */
	final AxisModelHolder owner;

	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 * 軸モデルの保持元
	 */
	SecondAxisModelAccessorA(final AxisModelHolder owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	SignalAxisModel getAxisModel() {
		// Ties the inherited min-bound handling to the panel's vertical axis model.
		return owner.panel.getVerticalAxisModel();
	}
}
