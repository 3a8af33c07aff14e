/*
 * Maps a location normalized to 0–1 onto a Color by linearly interpolating the RGB components
 * between the lower and upper colors. When an anchor is usable, it interpolates piecewise through
 * the anchor color instead. The anchor's location comes from the inherited valueToLocation. equals
 * and hashCode both cover the same seven properties.
 */
package jp.elvera.framework.model;

import java.awt.Color;

import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * RGB 空間の値範囲から色情報を取得するための データクラスです。 カラーレンジの間を線形補間し、値からカラーへのマッピングを実現します。
 */
public class RGBColorRange extends AbstractColorRange {

    /**
     * 初期化引数に指定された値から、RGB カラーレンジをもつインスタンスを 生成します。
     *
     * @param lowerValue カラーレンジ下限値
     * @param lowerColor カラーレンジ下限値に対する色
     * @param upperValue カラーレンジ上限値
     * @param upperColor カラーレンジ上限値に対する色
     * @param scaleType 尺度
     * @param anchorValue カラーレンジの中央値
     * @param anchorColor カラーレンジの中央値に対する色
     */
    public RGBColorRange(float lowerValue, Color lowerColor, float upperValue,
            Color upperColor, ScaleType scaleType, float anchorValue,
            Color anchorColor) {
        super(lowerValue, lowerColor, upperValue, upperColor, scaleType,
                anchorValue, anchorColor);
    }

    /**
     * 初期化引数に指定された値から、RGB カラーレンジをもつインスタンスを 生成します。
     *
     * @param lowerValue カラーレンジ下限値
     * @param lowerColor カラーレンジ下限値に対する色
     * @param upperValue カラーレンジ上限値
     * @param upperColor カラーレンジ上限値に対する色
     * @param scaleType 尺度
     */
    public RGBColorRange(float lowerValue, Color lowerColor, float upperValue,
            Color upperColor, ScaleType scaleType) {
        super(lowerValue, lowerColor, upperValue, upperColor, scaleType);
    }

    /**
     * 初期化引数に指定された値から、RGB カラーレンジをもつインスタンスを 生成します。
     *
     * @param lowerValue カラーレンジ下限値
     * @param lowerColor カラーレンジ下限値に対する色
     * @param upperValue カラーレンジ上限値
     * @param upperColor カラーレンジ上限値に対する色
     */
    public RGBColorRange(float lowerValue, Color lowerColor, float upperValue,
            Color upperColor) {
        super(lowerValue, lowerColor, upperValue, upperColor);
    }

    /**
     * 指定した位置値を、カラーレンジ上の位置値であると想定し、そのカラーレンジにおける 色値を返す。
     *
     * @param location 位置値
     * @return 指定位置値に対する色
     */
    @Override
    public Color locationToColor(final float location) {
        // NaN is rejected up front because every comparison with NaN is false, so it would
        // otherwise fall through to the interpolation.
        if (Float.isNaN(location))
            throw new IllegalArgumentException("location is not a number.");

        // Locations outside 0–1 are clamped to the end colors.
        if (location <= 0f)
            return lowerColor;
        else if (1f <= location)
            return upperColor;

        // getColorComponents returns the components without alpha, and the three-float Color built
        // at the end is opaque, so any alpha of the end colors is dropped.
        final float[] lowerRGB = lowerColor.getColorComponents(null);
        final float[] upperRGB = upperColor.getColorComponents(null);
        final float[] rgb = new float[3];

        // The anchor is ignored when it has no color, its value is NaN, or the scale is LOG and
        // the value is not positive.
        if (anchorColor == null || Float.isNaN(anchorValue)
                || (scaleType == ScaleType.LOG && anchorValue <= 0f)) {
            // For example, black to white at location 0.25 gives 0.25 in each component.
            for (int i = 0; i < 3; i++)
                rgb[i] = lowerRGB[i] + location * (upperRGB[i] - lowerRGB[i]);
        } else {
            final float[] anchorRGB = anchorColor.getColorComponents(null);
            final float anchorLocation = valueToLocation(anchorValue);

            // Neither division below can be by zero: this branch needs anchorLocation > location >
            // 0, and the else branch needs anchorLocation ≤ location < 1.
            if (location < anchorLocation) {
                for (int i = 0; i < 3; i++) {
                    // With anchorLocation 0.5, location 0.25 lands halfway between the lower and
                    // anchor colors.
                    rgb[i] = lowerRGB[i] + (location / anchorLocation)
                            * (anchorRGB[i] - lowerRGB[i]);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    // With anchorLocation 0.5, location 0.75 lands halfway between the anchor and
                    // upper colors.
                    rgb[i] = anchorRGB[i]
                            + ((location - anchorLocation) / (1f - anchorLocation))
                            * (upperRGB[i] - anchorRGB[i]);
                }
            }
        }

        return new Color(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * 同値判定
     *
     * @param obj 比較対象
     * @return 結果(真偽値)
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        // isAssignableFrom accepts instances of any subclass of RGBColorRange as well.
        if (obj != null && RGBColorRange.class.isAssignableFrom(obj.getClass())) {
            final RGBColorRange other = (RGBColorRange) obj;
            result = new EqualsBuilder().append(getLowerValue(),
                    other.getLowerValue()).append(getLowerColor(),
                    other.getLowerColor()).append(getUpperValue(),
                    other.getUpperValue()).append(getUpperColor(),
                    other.getUpperColor()).append(getScaleType(),
                    other.getScaleType()).append(getAnchorValue(),
                    other.getAnchorValue()).append(getAnchorColor(),
                    other.getAnchorColor()).isEquals();
        }

        return result;
    }

    /**
     * ハッシュコードを返す。
     *
     * @return ハッシュコード
     */
    @Override
    public int hashCode() {
        // This hashes the same fields that equals compares, so equal ranges get equal hash codes.
        return new HashCodeBuilder(17, 37).append(getLowerValue()).append(
                getLowerColor()).append(getUpperValue()).append(getUpperColor())
                .append(getScaleType()).append(getAnchorValue()).append(
                        getAnchorColor()).toHashCode();
    }
}
