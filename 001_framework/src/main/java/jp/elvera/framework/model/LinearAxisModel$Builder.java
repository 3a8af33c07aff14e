package jp.elvera.framework.model;

import jp.elvera.framework.Builder;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

/**
 * 軸情報を格納したビルダークラスです。
 */
public class LinearAxisModel$Builder implements Builder {
	/**
	 * 最小値、最大値
	 */
	final Range minMax;

	/**
	 * 軸スケールの最小値、最大値
	 */
	Range scope = null;

	/**
	 * 最大軸の使用有無
	 */
	boolean maxIsUsed = true;

	/**
	 * 最小軸の使用有無
	 */
	boolean minIsUsed = true;

	/**
	 * サブ目盛り有効フラグ
	 */
	boolean minorTicksEnabled = true;

	/**
	 * メイン目盛り間隔
	 */
	float majorTicksInterval = Float.NaN;

	/**
	 * サブ目盛り間隔
	 */
	float minorTicksInterval = Float.NaN;

	/**
	 * 引数のオブジェクト情報を持つクラスを構築する
	 *
	 * @param minMax
	 *            最小値、最大値
	 */
	public LinearAxisModel$Builder(final Range minMax) {
		// minMax is required; scope may stay unset until build().
		Validate.notNull(minMax, "minMax is null");

		this.minMax = minMax;
	}

	/**
	 * 指定の軸モデルの情報を持つクラスを構築する
	 *
	 * @param model
	 *            軸モデル
	 */
	public LinearAxisModel$Builder(final LinearAxisModel model) {
		// The resolved intervals are copied too, so a rebuilt model keeps them while they still
		// pass the interval checks.
		Validate.notNull(model, "original is null");

		this.minMax = model.minMax;
		this.scope = model.scope;
		this.maxIsUsed = model.maxIsUsed;
		this.minIsUsed = model.minIsUsed;
		this.minorTicksEnabled = model.minorTicksEnabled;
		this.majorTicksInterval = model.majorTicksInterval;
		this.minorTicksInterval = model.minorTicksInterval;
	}

	/**
	 * 値範囲を指定します。
	 *
	 * @param range
	 *            値範囲
	 * @return ビルダー情報
	 */
	public LinearAxisModel$Builder scope(final Range range) {
		Validate.notNull(range, "scope is null");

		this.scope = range;
		return this;
	}

	/**
	 * maxIsUsed を指定します。
	 *
	 * @param maxIsUsed
	 *            新規値で初期化する maxIsUsed
	 * @return ビルダー情報
	 */
	public LinearAxisModel$Builder maxUsed(final boolean maxIsUsed) {
		this.maxIsUsed = maxIsUsed;
		return this;
	}

	/**
	 * minIsUsed を指定します。
	 *
	 * @param minIsUsed
	 *            新規値で初期化する minIsUsed
	 * @return ビルダー情報
	 */
	public LinearAxisModel$Builder minUsed(final boolean minIsUsed) {
		this.minIsUsed = minIsUsed;
		return this;
	}

	/**
	 * minorTicksEnabled を指定します。
	 *
	 * @param minorTicksEnabled
	 *            新規値で初期化する minorTicksEnabled
	 * @return ビルダー情報
	 */
	public LinearAxisModel$Builder minorTicksEnabled(final boolean minorTicksEnabled) {
		this.minorTicksEnabled = minorTicksEnabled;
		return this;
	}

	/**
	 * majorTicksInterval を指定します。
	 *
	 * @param majorTicksInterval
	 *            新規値で初期化する majorTicksInterval
	 * @return ビルダー情報
	 */
	public LinearAxisModel$Builder majorTicksInterval(final float majorTicksInterval) {
		// NaN is rejected because NaN marks an unset interval for the model constructor.
		Validate.isTrue(!Float.isNaN(majorTicksInterval), "interval is NaN");
		Validate.isTrue(!Float.isInfinite(majorTicksInterval), "interval is infinite");

		this.majorTicksInterval = majorTicksInterval;
		return this;
	}

	/**
	 * minorTicksInterval を指定します。
	 *
	 * @param minorTicksInterval
	 *            新規値で初期化する minorTicksInterval
	 * @return ビルダー情報
	 */
	public LinearAxisModel$Builder minorTicksInterval(final float minorTicksInterval) {
		Validate.isTrue(!Float.isNaN(minorTicksInterval), "interval is NaN");
		Validate.isTrue(!Float.isInfinite(minorTicksInterval), "interval is infinite");
		this.minorTicksInterval = minorTicksInterval;
		return this;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.Builder#build()
	 */
	@Override
	public LinearAxisModel build() {
		// Without an explicit scope, the axis spans minMax.
		if (this.scope == null) {
			this.scope = this.minMax;
		}

		// Each bound comes from minMax when its flag is set, otherwise from scope. Both flags
		// default to true here, so scope() has no effect unless maxUsed(false) or minUsed(false)
		// is called. Example: minMax [0, 100], scope [10, 50] and maxUsed(false) give scope [0,
		// 50].
		final float upper = this.maxIsUsed ? (Float) this.minMax.getMaximum() : (Float) this.scope.getMaximum();
		final float lower = this.minIsUsed ? (Float) this.minMax.getMinimum() : (Float) this.scope.getMinimum();
		// build() overwrites this builder's scope with the resolved one; Range.between orders its
		// two ends.
		this.scope = Range.between(lower, upper);
		return new LinearAxisModel(this);
	}

}
