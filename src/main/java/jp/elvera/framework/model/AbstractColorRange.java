/*
 * Maps float data values to a 0–1 location between a lower and an upper bound, on a linear or
 * base-10 logarithmic scale, and valueToColor turns that location into a colour through
 * locationToColor. An optional anchor value and colour lie between the bounds, and Float.NaN marks
 * a range without one. The main constructor checks and adjusts the bounds, and each setter stores
 * one field and then fires a property change named after it with the old and new values.
 * locationToValue inverts valueToLocation.
 */
package jp.elvera.framework.model;

import java.awt.Color;

import javax.swing.event.EventListenerList;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * <code>IColorRange</code>の抽象実装。
 */
public abstract class AbstractColorRange extends PropertyChangeObservable implements Cloneable, IColorRange {

    protected EventListenerList listenerList = new EventListenerList();

    protected Color lowerColor;

    protected Color upperColor;

    protected Color anchorColor;

    protected float lowerValue;

    protected float upperValue;

    /**
     * Float.NaN means there is no anchor: the constructor then skips the anchor checks, and
     * anchorColor may stay null.
     */
    protected float anchorValue;

    protected ScaleType scaleType = ScaleType.LINEAR;

    /**
     * コンストラクタ。
     *
     * @param lowerValue  下限値
     * @param lowerColor  下限値の色
     * @param upperValue  上限値
     * @param upperColor  上限値の色
     * @param scaleType   スケール種類
     * @param anchorValue アンカー値
     * @param anchorColor アンカー値の色
     */
    public AbstractColorRange(float lowerValue, Color lowerColor, float upperValue, Color upperColor, ScaleType scaleType, float anchorValue, Color anchorColor) {
        // Bounds must be finite and ordered, and the two bound colours and the scale type must be
        // non-null. Validate throws IllegalArgumentException for a failed condition and
        // NullPointerException for a null.
        Validate.isTrue(!Float.isNaN(lowerValue), "lowerValue is NaN");
        Validate.isTrue(Float.isFinite(lowerValue), "lowerValue is infinite");
        Validate.isTrue(!Float.isNaN(upperValue), "upperValue is NaN");
        Validate.isTrue(Float.isFinite(upperValue), "upperValue is infinite");
        Validate.isTrue(lowerValue <= upperValue, "upperValue < lowerValue");
        Validate.notNull(lowerColor, "lowerColor is null");
        Validate.notNull(upperColor, "upperColor is null");
        Validate.notNull(scaleType, "scaleType is null");

        // Only the upper bound moves, e.g. a LOG range from -5 to -1 becomes -5 to 1. lowerValue
        // can therefore stay at or below 0, and the conversion methods then use Float.MIN_NORMAL
        // in its place.
        if (scaleType == ScaleType.LOG && upperValue <= 0) {
            // LOGの場合、上限値は必ず0より上
            upperValue = 1.0f;
        }
        // A NaN anchor compares false both here and below, so neither adjustment runs when there
        // is no anchor. Clamping to the upper bound first keeps the anchor at or above lowerValue.
        if (upperValue < anchorValue) {
            // 上限値を超えるanchorは補正
            anchorValue = upperValue;
        }
        // The range widens to reach the anchor instead of moving it, e.g. bounds 0 and 10 with
        // anchor -2 become -2 to 10.
        if (anchorValue < lowerValue) {
            // anchorが下限値未満なら下限値を補正
            lowerValue = anchorValue;
        }
        // After the adjustments above, both order checks hold for any non-NaN anchor, so a null
        // anchorColor is the condition that can fail here.
        if (!Float.isNaN(anchorValue)) {
            Validate.isTrue(lowerValue <= anchorValue, "anchorValue < lowerValue");
            Validate.isTrue(anchorValue <= upperValue, "upperValue < anchorValue");
            Validate.notNull(anchorColor, "anchorColor is null");
        }

        this.lowerValue = lowerValue;
        this.lowerColor = lowerColor;

        this.upperValue = upperValue;
        this.upperColor = upperColor;

        this.anchorValue = anchorValue;
        this.anchorColor = anchorColor;

        this.scaleType = scaleType;
    }

    /**
     * コンストラクタ。
     *
     * @param lowerValue 下限値
     * @param lowerColor 下限値の色
     * @param upperValue 上限値
     * @param upperColor 上限値の色
     * @param scaleType  スケール種類
     */
    public AbstractColorRange(float lowerValue, Color lowerColor, float upperValue, Color upperColor, ScaleType scaleType) {
        // Builds a range with no anchor: a NaN value and a null colour.
        this(lowerValue, lowerColor, upperValue, upperColor, scaleType, Float.NaN, null);
    }

    /**
     * コンストラクタ。
     *
     * @param lowerValue 下限値
     * @param lowerColor 下限値の色
     * @param upperValue 上限値
     * @param upperColor 上限値の色
     */
    public AbstractColorRange(float lowerValue, Color lowerColor, float upperValue, Color upperColor) {
        this(lowerValue, lowerColor, upperValue, upperColor, ScaleType.LINEAR);
    }

    @Override
    public Color getLowerColor() {
        return lowerColor;
    }

    /**
     * Null is rejected, and the event fires after the field changes, with the previous colour as
     * the old value.
     */
    public void setLowerColor(Color color) {
        Validate.notNull(color, "color is null");
        Color old = this.lowerColor;
        this.lowerColor = color;
        firePropertyChange("lowerColor", old, this.lowerColor);
    }

    @Override
    public Color getUpperColor() {
        return upperColor;
    }

    public void setUpperColor(Color color) {
        Validate.notNull(color, "color is null");
        Color old = this.upperColor;
        this.upperColor = color;
        firePropertyChange("upperColor", old, this.upperColor);
    }

    @Override
    public Color getAnchorColor() {
        return anchorColor;
    }

    /**
     * Unlike the other colour setters, this one accepts null and runs no check.
     */
    public void setAnchorColor(Color color) {
        Color old = this.anchorColor;
        this.anchorColor = color;
        firePropertyChange("anchorColor", old, this.anchorColor);
    }

    @Override
    public float getLowerValue() {
        return lowerValue;
    }

    public void setLowerValue(float value) {
        setLowerValue(value, true);
    }

    /**
     * With validate true, only NaN and a value above upperValue are rejected, so infinities pass.
     * With validate false any value is stored, including one above upperValue.
     */
    public void setLowerValue(float lowerValue, boolean validate) {
        if (validate) {
            Validate.isTrue(!Float.isNaN(lowerValue), "value is NaN");
            Validate.isTrue(lowerValue <= upperValue, "upperValue < value");
        }
        float old = this.lowerValue;
        this.lowerValue = lowerValue;
        firePropertyChange("lowerValue", old, this.lowerValue);
    }

    @Override
    public float getUpperValue() {
        return upperValue;
    }

    public void setUpperValue(float value) {
        setUpperValue(value, true);
    }

    /**
     * Mirrors setLowerValue: validation rejects NaN or a value below lowerValue.
     */
    public void setUpperValue(float upperValue, boolean validate) {
        if (validate) {
            Validate.isTrue(!Float.isNaN(upperValue), "value is NaN");
            Validate.isTrue(lowerValue <= upperValue, "value < lowerValue");
        }
        float old = this.upperValue;
        this.upperValue = upperValue;
        firePropertyChange("upperValue", old, this.upperValue);
    }

    @Override
    public float getAnchorValue() {
        return anchorValue;
    }

    public void setAnchorValue(float value) {
        setAnchorValue(value, true);
    }

    /**
     * A NaN anchor fails validation because both comparisons are false, so removing the anchor
     * needs validate false.
     */
    public void setAnchorValue(float anchorValue, boolean validate) {
        if (validate) {
            Validate.isTrue(lowerValue <= anchorValue && anchorValue <= upperValue, "out of range");
        }
        float old = this.anchorValue;
        this.anchorValue = anchorValue;
        firePropertyChange("anchorValue", old, this.anchorValue);
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Unlike the constructor, switching to LOG does not adjust a non-positive upperValue;
     * valueToLocation then returns 1 for every value.
     */
    @Override
    public void setScaleType(ScaleType type) {
        Validate.notNull(type, "type is null");
        ScaleType old = this.scaleType;
        this.scaleType = type;
        firePropertyChange("scaleType", old, this.scaleType);
    }

    /**
     * ロケーション値をデータ値に変換する。
     *
     * @param location ロケーション値
     * @return データ値
     */
    public float locationToValue(float location) {
        if (Float.isNaN(location)) {
            throw new IllegalArgumentException("location is not a number.");
        }
        if (location < 0f || 1f < location) {
            throw new IllegalArgumentException("location is out of range.");
        }

        // The ends return the stored bounds exactly, without rounding and without the LOG
        // substitution below, so location 0 gives lowerValue even when it is 0 or negative.
        if (location == 0.0f) {
            return this.lowerValue;
        }
        if (location == 1.0f) {
            return this.upperValue;
        }
        float minValue = this.lowerValue;
        // Float.MIN_NORMAL is about 1.18e-38, so its log10 is about -37.9; with upper 100,
        // location 0.5 gives about 1e-18.
        if (scaleType == ScaleType.LOG && this.lowerValue <= 0.0f) {
            // LOGの場合、下限値が0以下になっていたらlog10が無限大にならない値を入れておく
            minValue = Float.MIN_NORMAL;
        }
        switch (scaleType) {
            // E.g. bounds 10 and 30 with location 0.25 give 10 + 20*0.25 = 15.
            case LINEAR -> {
                return this.lowerValue + (this.upperValue - this.lowerValue) * location;
            }
            // Interpolates the exponents: bounds 1 and 100 with location 0.5 give 10^(0 + 2*0.5) =
            // 10.
            case LOG -> {
                float logMin = (float) Math.log10(minValue);
                float logMax = (float) Math.log10(this.upperValue);
                return (float) Math.pow(10, logMin + (logMax - logMin) * location);
            }
            default ->
                throw new UnsupportedOperationException();
        }
    }

    /**
     * データ値をロケーション値に変換する。
     *
     * @param value データ値
     * @return ロケーション値
     */
    public float valueToLocation(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("value is not a number.");
        }

        float minValue = this.lowerValue;
        if (scaleType == ScaleType.LOG) {
            // With both bounds at or below 0 there is no log range, so every number maps to 1.
            if (this.upperValue <= 0.0f) {
                // 上下限値共に0以下の場合
                return 1.0f;
            } else if (this.lowerValue <= 0.0f) {
                // LOGの場合、下限値が0以下になっていたらlog10が無限大にならない値を入れておく
                minValue = Float.MIN_NORMAL;
            }
        }
        // Values at or below the effective minimum map to 0 and values at or above upperValue map
        // to 1, so results stay in [0, 1]. Under LOG this also keeps 0 and negative values away
        // from log10.
        if (value <= minValue) {
            return 0.0f;
        }
        if (this.upperValue <= value) {
            return 1.0f;
        }

        float currentValue, minLocation, maxLocation;
        switch (scaleType) {
            case LINEAR -> {
                currentValue = value;
                minLocation = minValue;
                maxLocation = this.upperValue;
            }
            case LOG -> {
                currentValue = (float) Math.log10(value);
                minLocation = (float) Math.log10(minValue);
                maxLocation = (float) Math.log10(this.upperValue);
            }
            default ->
                throw new UnsupportedOperationException();
        }

        // Only values with minValue < value < upperValue reach this line; e.g. LOG bounds 1 and
        // 100 with value 10 give (1 - 0) / (2 - 0) = 0.5.
        return (currentValue - minLocation) / (maxLocation - minLocation);
    }

    @Override
    public Color valueToColor(float value) {
        return locationToColor(valueToLocation(value));
    }

    @Override
    public boolean isLogScale() {
        return scaleType == ScaleType.LOG;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Accepts any IColorRange, not only this class, and reads both sides through getters.
     * EqualsBuilder compares floats by Float.floatToIntBits, so two ranges whose anchors are both
     * NaN are equal, while 0.0 and -0.0 differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!IColorRange.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        IColorRange other = ((IColorRange) obj);

        return new EqualsBuilder()
                .append(this.getLowerValue(), other.getLowerValue())
                .append(this.getLowerColor(), other.getLowerColor())
                .append(this.getUpperValue(), other.getUpperValue())
                .append(this.getUpperColor(), other.getUpperColor())
                .append(this.getScaleType(), other.getScaleType())
                .append(this.getAnchorValue(), other.getAnchorValue())
                .append(this.getAnchorColor(), other.getAnchorColor())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same seven values in the same order as equals, so equal ranges of this class
        // get equal hash codes.
        return new HashCodeBuilder(17, 37)
                .append(this.getLowerValue())
                .append(this.getLowerColor())
                .append(this.getUpperValue())
                .append(this.getUpperColor())
                .append(this.getScaleType())
                .append(this.getAnchorValue())
                .append(this.getAnchorColor())
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("lowerValue", this.getLowerValue())
                .append("lowerColor", this.getLowerColor())
                .append("upperValue", this.getUpperValue())
                .append("upperColor", this.getUpperColor())
                .append("scaleType", this.getScaleType())
                .append("anchorValue", this.getAnchorValue())
                .append("anchorColor", this.getAnchorColor())
                .toString();
    }

}
