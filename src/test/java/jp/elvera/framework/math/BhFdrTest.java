/*
 * Checks Benjamini-Hochberg q-values from BhFdr for p-values given out of order and with a NaN
 * entry.
 */
package jp.elvera.framework.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class BhFdrTest {

    @Test
    void qValuesFollowBenjaminiHochberg() {
        // Sorted p-values 0.01, 0.03 and 0.04 give p*3/rank values of 0.03, 0.045 and 0.04. Taking
        // the running minimum from the top caps 0.045 at 0.04.
        assertArrayEquals(new float[] {0.03f, 0.04f, 0.04f},
                new BhFdr(new float[] {0.01f, 0.04f, 0.03f}).getQValue(), 1e-6f);
    }

    @Test
    void nanPValuesAreLeftOutOfTheCount() {
        // With the NaN dropped n is 2, giving 0.01*2/1 = 0.02 and 0.03*2/2 = 0.03, while the NaN
        // entry stays NaN.
        assertArrayEquals(new float[] {0.02f, Float.NaN, 0.03f},
                new BhFdr(new float[] {0.01f, Float.NaN, 0.03f}).getQValue(), 1e-6f);
    }
}
