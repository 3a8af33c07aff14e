package jp.elvera.framework.model;

import jp.elvera.framework.Builder;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

/**
 * 軸情報を格納したビルダークラスです。
 */
public class LogAxisModel$Builder implements Builder {
	/**
	 * 最小値、最大値
	 */
	Range minMax;

	/**
	 * 軸スケールの最小値、最大値
	 */
	Range scope;

	/**
	 * 最大軸の使用有無
	 */
	boolean maxIsUsed;

	/**
	 * 最小軸の使用有無
	 */
	boolean minIsUsed;

	/**
	 * サブ目盛有無
	 */
	boolean minorTicksEnabled = true;

	/**
	 * メイン目盛間隔
	 */
	float majorTicksInterval = Float.NaN;

	/**
	 * サブ目盛間隔
	 */
	float minorTicksInterval = Float.NaN;

	/**
	 * 引数のオブジェクト情報を持つクラスを構築する
	 * @param minMax 最小値、最大値
	 */
	public LogAxisModel$Builder(final Range minMax) {
		// minMax is required; scope may stay null until build().
		Validate.notNull(minMax, "minMax is null");
		this.minMax = minMax;
	}

	/**
	 * 指定の軸モデルの情報を持つクラスを構築する
	 * @param model 軸モデル
	 */
	public LogAxisModel$Builder(final LogAxisModel model) {
		// The stored intervals are copied as they are, including any set through the model's
		// setters.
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
	 * @param range 値範囲
	 * @return ビルダー情報
	 */
	public LogAxisModel$Builder scope(final Range range) {
		// The range is not checked for null; build() then uses minMax.
		this.scope = range;
		return this;
	}

	/**
	 * maxIsUsed を指定します。
	 * @param maxIsUsed 新規値で初期化する maxIsUsed
	 * @return ビルダー情報
	 */
	public LogAxisModel$Builder maxUsed(final boolean maxIsUsed) {
		this.maxIsUsed = maxIsUsed;
		return this;
	}

	/**
	 * minIsUsed を指定します。
	 * @param minIsUsed 新規値で初期化する minIsUsed
	 * @return ビルダー情報
	 */
	public LogAxisModel$Builder minUsed(final boolean minIsUsed) {
		this.minIsUsed = minIsUsed;
		return this;
	}

	/**
	 * minorTicksEnabled を指定します。
	 * @param minorTicksEnabled 新規値で初期化する minorTicksEnabled
	 * @return ビルダー情報
	 */
	public LogAxisModel$Builder minorTicksEnabled(final boolean minorTicksEnabled) {
		this.minorTicksEnabled = minorTicksEnabled;
		return this;
	}

	/**
	 * majorTicksInterval を指定します。
	 * @param majorTicksInterval 新規値で初期化する majorTicksInterval
	 * @return ビルダー情報
	 */
	public LogAxisModel$Builder majorTicksInterval(final float majorTicksInterval) {
		// No validation happens here; NaN leaves the model default of base 10.
		this.majorTicksInterval = majorTicksInterval;
		return this;
	}

	/**
	 * minorTicksInterval を指定します。
	 * @param minorTicksInterval 新規値で初期化する minorTicksInterval
	 * @return ビルダー情報
	 */
	public LogAxisModel$Builder minorTicksInterval(final float minorTicksInterval) {
		this.minorTicksInterval = minorTicksInterval;
		return this;
	}

	/* (非 Javadoc)
	 * @see jp.elvera.framework.Builder#build()
	 */
	@Override
	public LogAxisModel build() {
		// When == holds for the two boxed ends, the range is widened by one decade each side in
		// base 10, whatever the major interval; e.g. [5, 5] becomes [0.5, 50]. A negative point
		// gives NaN and falls back to [1, 10].
		if (this.minMax.getMinimum() == this.minMax.getMaximum()) {
			final float min = (float) Math.pow(10, Math.log10(((Float) this.minMax.getMinimum()).floatValue()) - 1);
			final float max = (float) Math.pow(10, Math.log10(((Float) this.minMax.getMaximum()).floatValue()) + 1);
			if (Float.isNaN(min) || Float.isNaN(max)) {
				this.minMax = Range.between(1.0F, 10.0F);
			} else {
				this.minMax = Range.between(min, max);
			}
		}

		// Without an explicit scope, the axis spans minMax.
		if (this.scope == null) {
			this.scope = this.minMax;
		}

		// Each bound comes from minMax when its flag is set, otherwise from scope. Both flags
		// default to false here, unlike the linear builder, so scope() wins unless maxUsed or
		// minUsed is called.
		final float upper = this.maxIsUsed ? (Float) this.minMax.getMaximum() : (Float) this.scope.getMaximum();
		final float lower = this.minIsUsed ? (Float) this.minMax.getMinimum() : (Float) this.scope.getMinimum();
		this.scope = Range.between(lower, upper);
		return new LogAxisModel(this);
	}

}
