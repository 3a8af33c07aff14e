/*
 * Exercises LogAxisModel: how the scope minimum is moved down to a power of the base while the
 * maximum stays as given, and which major and minor ticks are listed. It also checks that
 * locations are spread evenly in the logarithm of the value and that a base of 1 is replaced by
 * 10.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.Arrays;

import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;

class LogAxisModelTest {

    @Test
    void base10AxisHoldsDataFromBelowOneToAboveAThousand() {
        final LogAxisModel axis = new LogAxisModel.Builder(Range.between(0.05f, 5000f)).build();
        // The minimum 0.05 is moved down to 0.01, the power of ten below it, while the maximum
        // 5000 is kept as the last tick after the powers up to 1000.
        assertArrayEquals(new float[] { 0.01f, 0.1f, 1, 10, 100, 1000, 5000 }, axis.getMajorTickValues());
        final float low = axis.valueToLocation(0.05f);
        assertTrue(0 <= low && low < 1, "0.05 lies on the axis");
        // The geometric mean of 0.01 and 5000 lands at location 0.5, so locations are measured
        // from the moved minimum 0.01, not from 0.05.
        assertEquals(0.5f, axis.valueToLocation((float) Math.sqrt(0.01 * 5000)), 1e-5f);
        assertEquals(100f, axis.locationToValue(axis.valueToLocation(100f)), 1e-3f);
        final float[] minor = axis.getMinorTickValues();
        // The next-to-last minor tick is 4000, the last multiple of 1000 below the maximum 5000.
        assertEquals(4000f, minor[minor.length - 2]);
    }

    @Test
    void ticksLieInsideTheScope() {
        final LogAxisModel wide = new LogAxisModel.Builder(Range.between(20f, 60000f)).build();
        // The minimum 20 stays the first tick, at location 0, and the minor ticks continue from it
        // in steps of 10.
        assertArrayEquals(new float[] { 20, 100, 1000, 10000, 60000 }, wide.getMajorTickValues());
        assertEquals(0f, wide.getMajorTickLocations()[0]);
        assertArrayEquals(new float[] { 20, 30 }, Arrays.copyOf(wide.getMinorTickValues(), 2));

        final LogAxisModel small = new LogAxisModel.Builder(Range.between(0.01f, 2500f)).build();
        assertEquals(0.01f, small.getScopeMin());
        // 0.01 is already a power of ten, so the scope minimum stays 0.01 and the minor ticks step
        // by 0.01 from it.
        assertArrayEquals(new float[] { 0.01f, 0.1f, 1 }, Arrays.copyOf(small.getMajorTickValues(), 3));
        assertArrayEquals(new float[] { 0.01f, 0.02f, 0.03f }, Arrays.copyOf(small.getMinorTickValues(), 3));

        final LogAxisModel belowOne = new LogAxisModel.Builder(Range.between(0.002f, 0.05f)).build();
        // Below one, the minimum 0.002 is moved down to 0.001, and the maximum 0.05 ends the list.
        assertArrayEquals(new float[] { 0.001f, 0.01f, 0.05f }, belowOne.getMajorTickValues());
    }

    @Test
    void base2AxisSnapsTheMinimumDownInItsOwnBase() {
        final LogAxisModel axis = new LogAxisModel.Builder(Range.between(0.03f, 1500f)).majorTicksInterval(2).build();
        // With base 2, the minimum 0.03 lies between 2^-6 = 0.015625 and 2^-5 = 0.03125, so it is
        // moved down to 1/64.
        assertEquals(1 / 64f, axis.getScopeMin());
        final float[] ticks = axis.getMajorTickValues();
        assertEquals(1 / 64f, ticks[0]);
        // 1024 is the largest power of two under the maximum 1500, which follows as the last tick.
        assertEquals(1024f, ticks[ticks.length - 2]);
        assertTrue(axis.valueToLocation(0.03f) >= 0);
        // Equal widths from 1 to 2 and from 2 to 4 show that each doubling takes the same share of
        // the axis.
        assertEquals(axis.valueToLocation(4f) - axis.valueToLocation(2f), axis.valueToLocation(2f) - axis.valueToLocation(1f), 1e-6f);
    }

    @Test
    void aBaseOfOneOrLessFallsBackToTen() {
        // Powers of 1 never grow, so listing ticks runs under a five-second limit and the test
        // fails instead of waiting if the fallback is not applied.
        final LogAxisModel axis = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            final LogAxisModel a = new LogAxisModel.Builder(Range.between(1f, 100f)).majorTicksInterval(1).build();
            a.getMajorTickValues();
            return a;
        });
        // The interval reads back as 10, so the replacement is kept in the model, not only used
        // while listing ticks.
        assertEquals(10f, axis.getMajorTicksInterval());
        assertArrayEquals(new float[] { 1, 10, 100 }, axis.getMajorTickValues());
    }
}
