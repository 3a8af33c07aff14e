/*
 * Points the inherited MaxBoundCodec at the horizontal axis: getAxisModel returns the horizontal
 * axis model of the owner's panel each time it is called.
 */
package jp.elvera.framework.ui.chart;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * 横軸の軸モデルを対象とするMaxBoundCodec
 */
class FirstAxisModelAccessorB extends MaxBoundCodec {

	/** 軸モデルの保持元 */
	final AxisModelHolder owner;

	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 * 軸モデルの保持元
	 */
	FirstAxisModelAccessorB(final AxisModelHolder owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	SignalAxisModel getAxisModel() {
		return owner.panel.getHorizontalAxisModel();
	}
}
