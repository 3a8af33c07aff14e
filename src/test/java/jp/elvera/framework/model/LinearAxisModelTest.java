/*
 * Exercises LinearAxisModel built from a Range scope: the major interval it picks, the tick
 * values, and the tick locations as fractions of the scope from 0 to 1. It also checks conversion
 * between value and location both ways, exact minor ticks on very narrow scopes, and that scope
 * ends falling on a tick are listed once.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;

class LinearAxisModelTest {

    @Test
    void ticksAndConversionsFitTheScope() {
        final LinearAxisModel axis = new LinearAxisModel.Builder(Range.between(-3f, 12f)).build();
        assertEquals(2f, axis.getMajorTicksInterval());
        // The scope ends -3 and 12 are not multiples of the interval 2, yet they appear as the
        // first and last ticks, with the multiples from -2 to 10 between them.
        assertArrayEquals(new float[] { -3, -2, 0, 2, 4, 6, 8, 10, 12 }, axis.getMajorTickValues());
        // Each location is (value - min) / (max - min) over a width of 15, so -2 maps to 1/15 and
        // 10 maps to 13/15.
        assertArrayEquals(new float[] { 0, 1 / 15f, 3 / 15f, 5 / 15f, 7 / 15f, 9 / 15f, 11 / 15f, 13 / 15f, 1 },
                axis.getMajorTickLocations(), 1e-6f);
        // 4.5 is halfway from -3 to 12, giving 0.5, and locationToValue turns 0.5 back into 4.5.
        assertEquals(0.5f, axis.valueToLocation(4.5f), 1e-6f);
        assertEquals(4.5f, axis.locationToValue(0.5f), 1e-6f);
    }

    @Test
    void narrowScopesGetExactTicksAndEnd() {
        // Building the axis and listing minor ticks on a scope only 0.003 wide runs under a
        // five-second limit, so the test fails instead of waiting if either does not finish.
        final LinearAxisModel axis = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            final LinearAxisModel a = new LinearAxisModel.Builder(Range.between(0.001f, 0.004f)).build();
            a.getMinorTickValues();
            return a;
        });
        assertArrayEquals(new float[] { 0.001f, 0.0015f, 0.002f, 0.0025f, 0.003f, 0.0035f, 0.004f },
                axis.getMajorTickValues());
        // 13 minor ticks over the width 0.003 means a minor step of 0.00025, half the major step
        // of 0.0005.
        assertEquals(13, axis.getMinorTickValues().length);

        // Minor ticks of 0.01..0.04 step by 0.0025 without drifting.
        final float[] minor = new LinearAxisModel.Builder(Range.between(0.01f, 0.04f)).build().getMinorTickValues();
        assertEquals(13, minor.length);
        // Each expected value is computed from the start and the index rather than by repeated
        // addition, so float error accumulated by the axis would show.
        for (int i = 0; i < minor.length; i++) {
            assertEquals(0.01f + i * 0.0025f, minor[i], 1e-6f);
        }
    }

    @Test
    void scopeEndsOnATickAreListedOnce() {
        final LinearAxisModel positive = new LinearAxisModel.Builder(Range.between(2f, 8f)).majorTicksInterval(2).build();
        // The ends 2 and 8 are themselves multiples of 2 and appear once, not once as an end and
        // again as a tick.
        assertArrayEquals(new float[] { 2, 4, 6, 8 }, positive.getMajorTickValues());
        assertArrayEquals(new float[] { 0, 1 / 3f, 2 / 3f, 1 }, positive.getMajorTickLocations(), 1e-6f);
        assertArrayEquals(new float[] { -8, -6, -4, -2 },
                new LinearAxisModel.Builder(Range.between(-8f, -2f)).majorTicksInterval(2).build().getMajorTickValues());
        // An upper end of 0 that is also a tick is likewise listed once.
        assertArrayEquals(new float[] { -8, -6, -4, -2, 0 },
                new LinearAxisModel.Builder(Range.between(-8f, 0f)).majorTicksInterval(2).build().getMajorTickValues());
    }
}
