/*
 * Checks how RGB and HSB color ranges turn values into colors on linear and log scales, with and
 * without a middle anchor color. Each check compares an exact Color at a chosen point.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.ui.ScaleType;

class AbstractColorRangeTest {

    @Test
    void rgbRangesBlendOnLinearAndLogScalesAroundTheAnchor() {
        final IColorRange linear = new RGBColorRange(0, Color.BLACK, 10, Color.WHITE);
        // 2.5 is a quarter of the way from 0 to 10, and a quarter of 255 is 63.75, which rounds to
        // 64.
        assertEquals(new Color(64, 64, 64), linear.valueToColor(2.5f));
        // A value above the top end takes the top color.
        assertEquals(Color.WHITE, linear.valueToColor(20));
        final IColorRange log = new RGBColorRange(1, Color.BLACK, 100, Color.WHITE, ScaleType.LOG);
        // On the log scale 10 lies halfway between 1 and 100, giving 127.5, which rounds to 128.
        assertEquals(new Color(128, 128, 128), log.valueToColor(10));
        // 0, below the range, takes the bottom color.
        assertEquals(Color.BLACK, log.valueToColor(0));

        final IColorRange anchored = new RGBColorRange(-2, Color.BLUE, 2, Color.RED, ScaleType.LINEAR, 0, Color.WHITE);
        assertEquals(Color.WHITE, anchored.valueToColor(0));
        // The anchor splits the range: -1 is halfway from blue at -2 to white at 0, and 1 is
        // halfway from white to red at 2.
        assertEquals(new Color(128, 128, 255), anchored.valueToColor(-1));
        assertEquals(new Color(255, 128, 128), anchored.valueToColor(1));
        final IColorRange logAnchored = new RGBColorRange(10, Color.GREEN, 100000, Color.RED, ScaleType.LOG, 1000, Color.BLACK);
        // The anchor 1000 sits two decades from each end, so 100 and 10000 are each halfway toward
        // black.
        assertEquals(new Color(0, 128, 0), logAnchored.valueToColor(100));
        assertEquals(new Color(128, 0, 0), logAnchored.valueToColor(10000));
    }

    @Test
    void hsbRangesBlendHueOnLinearAndLogScalesAroundTheAnchor() {
        // HSB blends the hue, and halfway between the hues of red and blue lies green.
        assertEquals(Color.GREEN, new HSBColorRange(0, Color.RED, 10, Color.BLUE).valueToColor(5));
        assertEquals(Color.GREEN, new HSBColorRange(1, Color.RED, 100, Color.BLUE, ScaleType.LOG).valueToColor(10));
        final IColorRange anchored = new HSBColorRange(-2, Color.RED, 2, Color.BLUE, ScaleType.LINEAR, 0, Color.GREEN);
        // With green as the anchor, -1 is halfway from red to green, which is yellow, and 1 is
        // halfway from green to blue, which is cyan.
        assertEquals(new Color(255, 255, 0), anchored.valueToColor(-1));
        assertEquals(Color.CYAN, anchored.valueToColor(1));
    }
}
