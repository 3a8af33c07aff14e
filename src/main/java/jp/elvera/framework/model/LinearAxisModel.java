/*
 * Models a linear chart axis. The nested Builder collects a data range, an optional display scope,
 * use flags and optional tick intervals, and build() derives the final scope before calling the
 * package-private constructor. The constructor widens zero-width ranges through checkRange. It
 * keeps a given major interval only if that gives at most 100 steps, and otherwise computes a step
 * of 1, 2 or 5 times a power of ten. The minor interval is half the major unless a valid one was
 * given. Tick values are generated across the scope, and values and locations map linearly between
 * the scope and 0 to 1.
 */
package jp.elvera.framework.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.math3.util.Precision;

/**
 * 線形軸モデルのクラスです。
 */
public class LinearAxisModel extends AxisModel {

	/**
	 * デフォルトの目盛り数です。
	 */
	private static final int DEFAULT_TICK_COUNT = 3;

	/**
	 * 指定の軸モデルの情報を持つビルダーからインスタンスを作成します。
	 * @param builder 軸モデルを組み立てる情報を持ったビルダー
	 */
	LinearAxisModel(final Builder builder) {
		Validate.notNull(builder.minMax, "builder.minMax is null");
		Validate.notNull(builder.scope, "builder.scope is null");

		// Both ranges pass through checkRange, so a zero-width range such as [5, 5] is stored as
		// [4, 6].
		this.minMax = checkRange(builder.minMax);
		this.scope = checkRange(builder.scope);

		this.maxIsUsed = builder.maxIsUsed;
		this.minIsUsed = builder.minIsUsed;

		this.minorTicksEnabled = builder.minorTicksEnabled;

		// The major interval is sized from the data range ends where the use flags are set, and
		// from the scope ends otherwise.
		final float max = this.isMaxUsed() ? this.getMax() : this.getScopeMax();
		final float min = this.isMinUsed() ? this.getMin() : this.getScopeMin();
		if (!Float.isNaN(builder.majorTicksInterval)) {
			// A given interval survives only if the span divided by it is at most 100. For
			// example, span 1000 with interval 5 gives 200 steps and is replaced by the computed
			// 200.
			if (LinearAxisModel.isValidMajorTicksInterval(min, max, builder.majorTicksInterval)) {
				this.majorTicksInterval = builder.majorTicksInterval;
			} else {
				this.majorTicksInterval = this.computeTickInterval(min, max);
			}
		} else {
			this.majorTicksInterval = this.computeTickInterval(min, max);
		}

		if (!Float.isNaN(builder.minorTicksInterval)) {
			// The minor interval is kept if the major is at most 100 times it. Major 10 with minor
			// 0.05 fails and falls back to 5.
			if (LinearAxisModel.isValidMinorTicksInterval(this.majorTicksInterval, builder.minorTicksInterval)) {
				this.minorTicksInterval = builder.minorTicksInterval;
			} else {
				this.minorTicksInterval = this.majorTicksInterval / 2;
			}
		} else {
			this.minorTicksInterval = this.majorTicksInterval / 2;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#getMajorTickValues()
	 */
	@Override
	public float[] getMajorTickValues() {
		// Both scope ends are always included as the first and last ticks, with interval steps
		// between them.
		return this.generateTickValues(this.getScopeMin(), this.getScopeMax(), this.getMajorTicksInterval());
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#getMinorTickValues()
	 */
	@Override
	public float[] getMinorTickValues() {
		// Minor ticks are produced whether or not minorTicksEnabled is set.
		return this.generateTickValues(this.getScopeMin(), this.getScopeMax(), this.getMinorTicksInterval());
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#getMajorTickLocations()
	 */
	@Override
	public float[] getMajorTickLocations() {
		final float[] values = this.getMajorTickValues();
		final float[] locations = new float[values.length];

		// Tick values come back sorted with the scope min first and the top end last, so locations
		// run from 0 to 1. For example, ticks 0, 2, 4, 6, 8, 10 become 0, 0.2, 0.4, 0.6, 0.8, 1.
		final float baseValue = values[0];
		final float diff = values[values.length - 1] - baseValue;

		for (int i = 0, size = locations.length; i < size; i++) {
			locations[i] = (values[i] - baseValue) / diff;
		}
		return locations;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#getMinorTickLocations()
	 */
	@Override
	public float[] getMinorTickLocations() {
		final float[] values = this.getMinorTickValues();
		final float[] locations = new float[values.length];

		final float baseValue = values[0];
		final float diff = values[values.length - 1] - baseValue;

		for (int i = 0, size = locations.length; i < size; i++) {
			locations[i] = (values[i] - baseValue) / diff;
		}
		return locations;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#valueToLocation(float)
	 */
	@Override
	public float valueToLocation(final float value) {
		Validate.isTrue(!Float.isNaN(value), "value is NaN");
		Validate.isTrue(!Float.isInfinite(value), "value is infinite");

		final float max = this.getScopeMax();
		final float min = this.getScopeMin();

		// Exact ends return exactly 0 and 1. Values outside the scope are not rejected and give
		// locations below 0 or above 1. For example, scope [2, 12] maps 7 to 0.5.
		if (value == min) {
			return 0;
		} else if (value == max) {
			return 1;
		} else {
			return (value - min) / (max - min);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#locationToValue(float)
	 */
	@Override
	public float locationToValue(final float location) {
		Validate.isTrue(!Float.isNaN(location), "location is NaN");
		Validate.isTrue(!Float.isInfinite(location), "location is infinite");
		// This is the inverse of valueToLocation and is limited to [0, 1]. For example, 0.25 on
		// scope [2, 12] gives 4.5.
		Validate.isTrue(0 <= location && location <= 1, "location is out of range.");

		final float max = this.getScopeMax();
		final float min = this.getScopeMin();

		if (location == 0) {
			return min;
		} else if (location == 1) {
			return max;
		} else {
			return min + (location * (max - min));
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		// Compares the same nine values that hashCode combines, so models that are equal hash
		// alike.
		if (obj != null && LinearAxisModel.class.isAssignableFrom(obj.getClass())) {
			final LinearAxisModel that = (LinearAxisModel) obj;
			result = new EqualsBuilder()
					.append(this.getMax(), that.getMax())
					.append(this.getMin(), that.getMin())
					.append(this.getScopeMax(), that.getScopeMax())
					.append(this.getScopeMin(), that.getScopeMin())
					.append(this.isMaxUsed(), that.isMaxUsed())
					.append(this.isMinUsed(), that.isMinUsed())
					.append(this.getMajorTicksInterval(), that.getMajorTicksInterval())
					.append(this.getMinorTicksInterval(), that.getMinorTicksInterval())
					.append(this.isMinorTicksEnabled(), that.isMinorTicksEnabled())
					.isEquals();
		}
		return result;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#hashCode()
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.append(this.getMax())
				.append(this.getMin())
				.append(this.getScopeMax())
				.append(this.getScopeMin())
				.append(this.isMaxUsed())
				.append(this.isMinUsed())
				.append(this.getMajorTicksInterval())
				.append(this.getMinorTicksInterval())
				.append(this.isMinorTicksEnabled())
				.toHashCode();
	}

	/**
	 * 指定の軸範囲をチェックします。
	 *
	 * @param range
	 *            軸範囲
	 * @return チェックされた軸範囲
	 */
	@Override
	protected Range checkRange(final Range range) {

		Range newRange = range;
		// The ends are compared as boxed objects and cast to Float, so the range must hold Float
		// values.
		if (Objects.equals(newRange.getMinimum(), newRange.getMaximum())) {
			newRange = Range.between((Float) newRange.getMinimum() - 0x01, (Float) newRange.getMaximum() + 0x01);
		}
		return newRange;
	}

	/**
	 * 指定のデータ範囲の目盛間隔の値を算出します。
	 *
	 * @param min
	 *            データ範囲の最小値
	 * @param max
	 *            データ範囲の最大値
	 *
	 * @return 算出された目盛り間隔
	 */
	private float computeTickInterval(final float min, final float max) {
		Validate.isTrue(!Float.isNaN(min), "min is NaN");
		Validate.isTrue(!Float.isInfinite(min), "min is Infinite");
		Validate.isTrue(!Float.isNaN(max), "max is NaN");
		Validate.isTrue(!Float.isInfinite(max), "max is Infinite");
		Validate.isTrue(min <= max, "max < min");

		final float range = max - min;

		// A zero span returns interval 0, and generateTickValues then emits only the two ends.
		if (range == 0) {
			return 0x0;
		}

		// The span is scaled into [1, 10) while factor tracks the power of ten. Span 7 gives step
		// 1, span 30 gives r2 3 with factor 10 and step 5, and span 0.15 gives r2 1.5 with factor
		// 0.1 and step 0.02.
		float r2 = range;
		float factor = 0x1;
		while (0xa <= r2) {
			r2 /= 0xa;
			factor *= 0xa;
		}
		while (r2 < 0x1) {
			r2 *= 0xa;
			factor /= 0xa;
		}

		if (0x5 <= r2) {
			return factor * 1.0f;
		} else if (0x2 <= r2) {
			return factor * 0.5f;
		} else {
			return factor * 0.2f;
		}
	}

	/**
	 * 指定の値の範囲の区画目盛りを生成します。
	 * @param min 値の下限
	 * @param max 値の上限
	 * @param tickInterval 目盛り間隔
	 * @return 目盛り値の配列
	 */
	private float[] generateTickValues(final float min, final float max, final float tickInterval) {
		float newMax = max;
		// Without this, a zero-width span would make the first and last tick coincide, and the
		// location methods would divide by zero.
		if (min == max) {
			newMax = (float) (newMax + 0.9);
		}
		final List<Float> tickValues = new ArrayList<>();

		tickValues.add(min);

		// A zero or negative interval skips all inner ticks, leaving just min and the top end.
		if (0 < tickInterval) {
			// Each tick is k * tickInterval, computed afresh and rounded to three digits below the
			// step's leading digit, so float error does not pile up and small steps keep their digits.
			final int scale = 3 - (int) Math.floor(Math.log10(tickInterval));
			// For an all non-positive span, the loop walks down from 0 and keeps only multiples
			// strictly between the ends. For example, [-10, -3] with step 1 adds -4 through -9.
			if (min < 0 && newMax <= 0) {
				float v = 0;
				for (int k = 1; min < v; k++) {
					if (v < newMax) {
						tickValues.add(v);
					}
					v = (float) Precision.round(-k * (double) tickInterval, scale);
				}
			} else if (0 < min && 0 < newMax) {
				float x = 0;
				for (int k = 1; x < newMax; k++) {
					if (min < x) {
						tickValues.add(x);
					}
					x = (float) Precision.round(k * (double) tickInterval, scale);
				}
			} else {
				// For a span that includes zero, the loop adds 0 and the negative multiples above
				// min. The second loop then adds positive multiples below the top end, starting at
				// one interval.
				float x = 0;
				for (int k = 1; min < x; k++) {
					tickValues.add(x);
					x = (float) Precision.round(-k * (double) tickInterval, scale);
				}
				x = tickInterval;
				for (int k = 2; x < newMax; k++) {
					tickValues.add(x);
					x = (float) Precision.round(k * (double) tickInterval, scale);
				}
			}
		}

		tickValues.add(newMax);

		// The negative branches add values in descending order, and both ends are appended outside
		// the loops, so sorting is needed for the location methods.
		Collections.sort(tickValues);

		return ArrayUtils.toPrimitive(tickValues.toArray(new Float[0]));
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#getBaselineValue()
	 */
	@Override
	public float getBaselineValue() {
		// Zero is returned whatever the scope, even when it lies outside it.
		return 0;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#updateIntervals()
	 */
	@Override
	protected void updateIntervals() {
		// Recomputes both intervals from the current ends and discards any builder-supplied
		// values; the minor interval is always half the major.
		final float max = this.isMaxUsed() ? this.getMax() : this.getScopeMax();
		final float min = this.isMinUsed() ? this.getMin() : this.getScopeMin();
		this.majorTicksInterval = this.computeTickInterval(min, max);
		this.minorTicksInterval = this.majorTicksInterval / 2;
	}

	/**
	 * 指定の情報からメイン目盛り間隔の値が妥当かチェックします。
	 *
	 * @param min
	 *            データ範囲の最小値
	 * @param max
	 *            データ範囲の最大値
	 * @param majorInterval
	 *            メイン目盛り間隔の値
	 * @return 妥当な値の場合：true、そうでない場合：false
	 */
	public static boolean isValidMajorTicksInterval(final float min, final float max, final float majorInterval) {
		// A zero interval gives an infinite or NaN quotient, so it fails this check.
		return (max - min) / majorInterval <= 100;
	}

	/**
	 * 指定の情報からサブ目盛り間隔の値が妥当かチェックします。
	 *
	 * @param majorInterval
	 *            メイン目盛り間隔の値
	 * @param minorInterval
	 *            サブ目盛り間隔の値
	 * @return 妥当な値の場合：true、そうでない場合：false
	 */
	public static boolean isValidMinorTicksInterval(final float majorInterval, final float minorInterval) {
		return majorInterval / minorInterval <= 100;
	}

	/**
	 * 軸情報を格納したビルダークラスです。
	 */
	public static class Builder implements jp.elvera.framework.Builder<LinearAxisModel> {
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
		public Builder(final Range minMax) {
			Validate.notNull(minMax, "minMax is null");

			this.minMax = minMax;
		}

		/**
		 * 指定の軸モデルの情報を持つクラスを構築する
		 *
		 * @param model
		 *            軸モデル
		 */
		public Builder(final LinearAxisModel model) {
			// The copy takes the model's already resolved intervals and ranges, so building from
			// it keeps them if they still pass validation.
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
		public Builder scope(final Range range) {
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
		public Builder maxUsed(final boolean maxIsUsed) {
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
		public Builder minUsed(final boolean minIsUsed) {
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
		public Builder minorTicksEnabled(final boolean minorTicksEnabled) {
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
		public Builder majorTicksInterval(final float majorTicksInterval) {
			// NaN is the builder's marker for an interval that was not given, so it is rejected
			// here. Leaving the field unset makes the constructor compute the interval.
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
		public Builder minorTicksInterval(final float minorTicksInterval) {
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
			// An unset scope defaults to the data range.
			if (this.scope == null) {
				this.scope = this.minMax;
			}

			// With a use flag set (the default), that end comes from the data range, and otherwise
			// from the scope. For example, data [0, 100], scope [10, 50] and maxUsed false give
			// scope [0, 50]. The builder's scope is replaced, so a second build starts from the
			// result.
			final float upper = this.maxIsUsed ? (Float) this.minMax.getMaximum() : (Float) this.scope.getMaximum();
			final float lower = this.minIsUsed ? (Float) this.minMax.getMinimum() : (Float) this.scope.getMinimum();
			this.scope = Range.between(lower, upper);
			return new LinearAxisModel(this);
		}

	}
}
