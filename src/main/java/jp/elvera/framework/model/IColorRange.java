/*
 * Declares a mapping from values to colors, set by lower, anchor and upper colors and values and a
 * scale type. It converts either a value or a 0 to 1 location to a color.
 */
package jp.elvera.framework.model;

import java.awt.Color;

import jp.elvera.framework.IPropertyChangeObservable;
import jp.elvera.framework.ui.ScaleType;

/**
 * 値を色に対応させる色の範囲を表します。
 *
 */
public interface IColorRange extends IPropertyChangeObservable {

    Color getLowerColor();

    Color getUpperColor();

    Color getAnchorColor();

    float getLowerValue();

    float getUpperValue();

    float getAnchorValue();

    ScaleType getScaleType();

    void setScaleType(ScaleType type);

    Color valueToColor(float value);

    /**
     * @param location 0から1の位置
     * @return 位置の色
     */
    Color locationToColor(float location);

    boolean isLogScale();
}
