/*
 * Handles lowerColor, middleColor and upperColor property changes by rebuilding every color range
 * cached in the owner map with the new color. Each rebuilt RGBColorRange is stored back under its
 * SignalKind key through setColorRange. It copies the old range's values, scale type, anchor value
 * and other colors, replacing only the one color named by the event. Events with other property
 * names are ignored.
 */
package jp.elvera.framework.model;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * <p>
 * オーナーのマップに対してのみ作用するカラー範囲リスナです。
 * </p>
 * 
 *
 */
class SignalColorRangeListener implements PropertyChangeListener {

    /**
     * オーナーのマップです。
     */
    final SignalColorRangeMap owner;

    /**
     * コンストラクタ。
     * 
     * @param rangeMap オーナーのマップ
     */
    SignalColorRangeListener(final SignalColorRangeMap rangeMap) {
        this.owner = rangeMap;
    }

    /**
     * オーナーに対して変化を適用します。
     * 
     * @param event 変化を表すイベント
     */
    public void propertyChange(final PropertyChangeEvent event) {
        // The new value is cast to Color, so a value of another type fails with
        // ClassCastException, while null is passed into the rebuilt ranges.
        final String prop = event.getPropertyName();
        if ("lowerColor".equals(prop)) {
            updateLowerColor((Color) event.getNewValue());
        } else if ("middleColor".equals(prop)) {
            updateMiddleColor((Color) event.getNewValue());
        } else if ("upperColor".equals(prop)) {
            updateUpperColor((Color) event.getNewValue());
        }
    }

    /**
     * 下限色を更新します。
     * 
     * @param color 下限色
     */
    private void updateLowerColor(final Color color) {
        // Every cached kind is updated, not just one; only the lower color changes, and the anchor
        // value and color are carried over unchanged.
        for (Iterator i = owner.rangeCache.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            final IColorRange range = (IColorRange) entry.getValue();
            final RGBColorRange rgb =
                    new RGBColorRange(range.getLowerValue(), color, range.getUpperValue(), range
                            .getUpperColor(), range.getScaleType(), range.getAnchorValue(), range
                            .getAnchorColor());
            owner.setColorRange((SignalKind) entry.getKey(), rgb);
        }
    }

    /**
     * 中間色を更新します。
     * 
     * @param color 中間色
     */
    private void updateMiddleColor(final Color color) {
        for (Iterator i = owner.rangeCache.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            final IColorRange range = (IColorRange) entry.getValue();
            // The middle color is the range's anchor color: the new color fills the anchor slot
            // while the anchor value stays.
            final RGBColorRange rgb =
                    new RGBColorRange(range.getLowerValue(), range.getLowerColor(), range
                            .getUpperValue(), range.getUpperColor(), range.getScaleType(), range
                            .getAnchorValue(), color);
            owner.setColorRange((SignalKind) entry.getKey(), rgb);
        }
    }

    /**
     * 上限色を更新します。
     * 
     * @param color 上限色
     */
    private void updateUpperColor(final Color color) {
        for (Iterator i = owner.rangeCache.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            final IColorRange range = (IColorRange) entry.getValue();
            // Only the upper color changes; the lower color, both values, scale type and anchor
            // are carried over.
            final RGBColorRange rgb =
                    new RGBColorRange(range.getLowerValue(), range.getLowerColor(), range
                            .getUpperValue(), color, range.getScaleType(), range.getAnchorValue(),
                            range.getAnchorColor());
            owner.setColorRange((SignalKind) entry.getKey(), rgb);
        }
    }
}
