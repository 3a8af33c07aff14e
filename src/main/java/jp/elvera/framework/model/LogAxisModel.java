package jp.elvera.framework.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.math3.util.FastMath;
import org.apache.commons.math3.util.Precision;

/**
 * 対数軸モデルのクラスです。
 */
public class LogAxisModel extends AxisModel {

	/**
	 * 指定の軸モデルの情報を持つビルダーからインスタンスを作成します。
	 * @param builder 軸モデルを組み立てる情報を持ったビルダー
	 */
	LogAxisModel(final Builder builder) {
		Validate.notNull(builder.minMax, "builder.minMax is null");
		Validate.notNull(builder.scope, "builder.scope is null");

		// Intervals must be set before checkRange below, which reads the major interval as the log
		// base. NaN means unset, giving base 10 and minor 1; a base of 1 or less also gives 10, as
		// in the setter. The minor value is stored without the setter's fallback.
		if (builder.majorTicksInterval > 1) {
			this.majorTicksInterval = builder.majorTicksInterval;
		} else {
			this.majorTicksInterval = 10;
		}
		if (!Float.isNaN(builder.minorTicksInterval)) {
			this.minorTicksInterval = builder.minorTicksInterval;
		} else {
			this.minorTicksInterval = 1;
		}

		this.minMax = this.checkRange(builder.minMax);
		this.scope = this.checkRange(builder.scope);

		this.maxIsUsed = builder.maxIsUsed;
		this.minIsUsed = builder.minIsUsed;

		this.minorTicksEnabled = builder.minorTicksEnabled;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#getMajorTickValues()
	 */
	@Override
	public float[] getMajorTickValues() {
		// The major interval is the log base. Ticks are its powers from base^0 upward and its
		// negative powers, each only strictly inside the scope, plus both ends. Example: base 10
		// and scope [0.5, 300] give 0.5, 1, 10, 100, 300; scope [20, 60000] has no 1 or 10.
		final float interval = this.getMajorTicksInterval();
		final float max = this.getScopeMax();
		final float min = this.getScopeMin();

		final List<Float> tickValues = new ArrayList<>();
		for (float i = 0; Math.pow(interval, i) < max; i++) {
			if (min < Math.pow(interval, i)) {
				tickValues.add((float) Math.pow(interval, i));
			}
		}
		for (float i = -1; min < (float) Math.pow(interval, i); i--) {
			if (Math.pow(interval, i) < max) {
				tickValues.add((float) Math.pow(interval, i));
			}
		}
		tickValues.add(min);
		tickValues.add(max);
		Collections.sort(tickValues);

		return ArrayUtils.toPrimitive(tickValues.toArray(new Float[0]));
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#getMinorTickValues()
	 */
	@Override
	public float[] getMinorTickValues() {
		// Minor ticks are j * base^i for j from 1 up to below the base. They run from the power at
		// or below min to max, keeping only those above min. The set drops duplicates of the ends.
		// Example: base 10 and scope [1, 30] give 1 to 9, 10, 20, 30; [0.01, 30] has no 0.009.
		final float interval = this.getMajorTicksInterval();
		final float max = this.getScopeMax();
		final float min = this.getScopeMin();

		final Set<Float> tickValueSet = new HashSet<>();
		tickValueSet.add(min);
		tickValueSet.add(max);

		// The log of a non-positive min is undefined, so only the ends are returned then.
		if (min > 0) {
			final float start = (float) Math.floor(FastMath.log(interval, min));
			outer: for (float i = start; Math.pow(interval, i) < max; i++) {
				for (int j = 1; j < interval; j++) {
					// Rounding to 10 decimals removes float noise so that equal values merge in
					// the set.
					final float val = (float) Precision.round(Math.pow(interval, i) * j, 10);
					if (max <= val) {
						// 上限に達したら両方のループを抜ける
						break outer;
					}
					if (min < val) {
						tickValueSet.add(val);
					}
				}
			}
		}

		final List<Float> tickValues = new ArrayList<>(tickValueSet);
		Collections.sort(tickValues);

		return ArrayUtils.toPrimitive(tickValues.toArray(new Float[0]));
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#getMajorTickLocations()
	 */
	@Override
	public float[] getMajorTickLocations() {
		final float[] values = this.getMajorTickValues();
		final float[] locations = new float[values.length];

		final float interval = this.getMajorTicksInterval();

		// Positions are linear in log space. Example: base 10 and scope [1, 100] put 10 at 0.5.
		final float simpleMin = (float) FastMath.log(interval, this.getScopeMin());

		final float simpleAll = (float) FastMath.log(interval, this.getScopeMax()) - simpleMin;
		for (int i = 0, size = locations.length; i < size; i++) {
			locations[i] = ((float) FastMath.log(interval, values[i]) - simpleMin) / simpleAll;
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

		final float interval = this.getMajorTicksInterval();

		final float simpleMin = (float) FastMath.log(interval, this.getScopeMin());

		final float simpleAll = (float) FastMath.log(interval, this.getScopeMax()) - simpleMin;
		for (int i = 0, size = values.length; i < size; i++) {
			locations[i] = ((float) FastMath.log(interval, values[i]) - simpleMin) / simpleAll;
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

		// Exact endpoints bypass the log arithmetic. Non-positive values are not rejected; their
		// log is NaN or negative infinity.
		if (value == min) {
			return 0;
		} else if (value == max) {
			return 1;
		} else {
			final float interval = this.getMajorTicksInterval();

			final float x = (float) FastMath.log(interval, value);
			final float axisMax = (float) FastMath.log(interval, max);
			final float axisMin = (float) FastMath.log(interval, min);

			return (x - axisMin) / (axisMax - axisMin);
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
		Validate.isTrue(0 <= location && location <= 1, "location is out of range.", location);

		final float max = this.getScopeMax();
		final float min = this.getScopeMin();

		if (location == 0) {
			return min;
		} else if (location == 1) {
			return max;
		} else {
			final float interval = this.getMajorTicksInterval();

			final float axisMax = (float) FastMath.log(interval, max);
			final float axisMin = (float) FastMath.log(interval, min);
			// This is the inverse of valueToLocation; e.g. base 10, scope [1, 100] and location
			// 0.5 give 10.
			return (float) Math.pow(interval, axisMin + (location * (axisMax - axisMin)));
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#setMajorTicksInterval(float)
	 */
	@Override
	public void setMajorTicksInterval(final float interval) {
		// A base of 1 or less cannot serve as a log base, so 10 is used instead.
		if (interval <= 1) {

			super.setMajorTicksInterval(10);
		} else {

			super.setMajorTicksInterval(interval);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#setMinorTicksInterval(float)
	 */
	@Override
	public void setMinorTicksInterval(final float interval) {
		// Non-positive minor intervals fall back to 1.
		if (interval <= 0) {

			super.setMinorTicksInterval(1);
		} else {

			super.setMinorTicksInterval(interval);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		// Subclasses are accepted. hashCode below uses the same nine values and must be kept in
		// step with this list.
		if (obj != null && LogAxisModel.class.isAssignableFrom(obj.getClass())) {
			final LogAxisModel that = (LogAxisModel) obj;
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

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#checkRange(org.apache.commons.lang3.Range)
	 */
	@Override
	protected Range checkRange(final Range range) {
		// Ranges are expected to hold Float values. This relies on the major interval already
		// being set.
		float min = (Float) range.getMinimum();
		float max = (Float) range.getMaximum();

		final float interval = this.getMajorTicksInterval();

		// A non-positive min becomes 0.1. A min below 1 snaps down to a power of the base, so no
		// data point falls below the axis; e.g. 0.03 with base 10 gives 0.01, with base 2 0.015625.
		// The log is rounded first, so a power of the base such as 0.01 keeps its place.
		if (min <= 0) {

			min = (float) 0.1;
		} else if (min < 1) {

			min = (float) Math.pow(interval, Math.floor(Precision.round(FastMath.log(interval, min), 6)));
		}

		// An empty or inverted range widens by one power of the base each way; e.g. [5, 5] with
		// base 10 becomes [0.5, 50].
		if (max <= min) {
			min = (float) Math.pow(interval, FastMath.log(interval, min) - 1);
			max = (float) Math.pow(interval, FastMath.log(interval, max) + 1);
		}

		// If the logs gave NaN, as for a negative max, the range falls back to [1, 10].
		if (Float.isNaN(min) || Float.isNaN(max)) {
			min = 1;
			max = 10;
		}

		return Range.between(min, max);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#getBaselineValue()
	 */
	@Override
	public float getBaselineValue() {
		// The baseline is 1 rather than 0, since a log axis cannot reach 0.
		return 1;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.elvera.framework.model.AxisModel#updateIntervals()
	 */
	@Override
	protected void updateIntervals() {
		// These are the same fallbacks as the setters, applied to the stored intervals.
		if (this.majorTicksInterval <= 1) {

			this.majorTicksInterval = 10;
		}
		if (this.minorTicksInterval <= 0) {

			this.minorTicksInterval = 1;
		}
	}

	/**
	 * 軸情報を格納したビルダークラスです。
	 */
	public static class Builder implements jp.elvera.framework.Builder<LogAxisModel> {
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
		public Builder(final Range minMax) {
			// minMax is required; scope may stay null until build().
			Validate.notNull(minMax, "minMax is null");
			this.minMax = minMax;
		}

		/**
		 * 指定の軸モデルの情報を持つクラスを構築する
		 * @param model 軸モデル
		 */
		public Builder(final LogAxisModel model) {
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
		public Builder scope(final Range range) {
			// The range is not checked for null; build() then uses minMax.
			this.scope = range;
			return this;
		}

		/**
		 * maxIsUsed を指定します。
		 * @param maxIsUsed 新規値で初期化する maxIsUsed
		 * @return ビルダー情報
		 */
		public Builder maxUsed(final boolean maxIsUsed) {
			this.maxIsUsed = maxIsUsed;
			return this;
		}

		/**
		 * minIsUsed を指定します。
		 * @param minIsUsed 新規値で初期化する minIsUsed
		 * @return ビルダー情報
		 */
		public Builder minUsed(final boolean minIsUsed) {
			this.minIsUsed = minIsUsed;
			return this;
		}

		/**
		 * minorTicksEnabled を指定します。
		 * @param minorTicksEnabled 新規値で初期化する minorTicksEnabled
		 * @return ビルダー情報
		 */
		public Builder minorTicksEnabled(final boolean minorTicksEnabled) {
			this.minorTicksEnabled = minorTicksEnabled;
			return this;
		}

		/**
		 * majorTicksInterval を指定します。
		 * @param majorTicksInterval 新規値で初期化する majorTicksInterval
		 * @return ビルダー情報
		 */
		public Builder majorTicksInterval(final float majorTicksInterval) {
			// No validation happens here; NaN or a base of 1 or less gives the model default of base 10.
			this.majorTicksInterval = majorTicksInterval;
			return this;
		}

		/**
		 * minorTicksInterval を指定します。
		 * @param minorTicksInterval 新規値で初期化する minorTicksInterval
		 * @return ビルダー情報
		 */
		public Builder minorTicksInterval(final float minorTicksInterval) {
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
}
