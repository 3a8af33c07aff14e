/*
 * Adds three groups of three values to OneWayAnova and compares calcPValue with the exact upper
 * tail of F(2, 6) at the resulting statistic.
 */
package jp.elvera.framework.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OneWayAnovaTest {

    @Test
    void threeGroups() {
        final OneWayAnova anova = new OneWayAnova();
        anova.addGroup(new double[] {1, 2, 3});
        anova.addGroup(new double[] {2, 3, 4});
        anova.addGroup(new double[] {5, 6, 7});
        // SSB 26 (2 df), SSW 6 (6 df): F = 13, and P(F(2, 6) > 13) = (6 / 32)^3.
        assertEquals(Math.pow(6 / 32.0, 3), anova.calcPValue(), 1e-9);
    }
}
