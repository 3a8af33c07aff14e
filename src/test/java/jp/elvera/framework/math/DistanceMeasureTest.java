/*
 * Runs four measures on one pair of arrays with a NaN at one position and checks each result.
 */
package jp.elvera.framework.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DistanceMeasureTest {

    @Test
    void measuresSkipNanPairs() {
        // The last pair has a NaN and is dropped: (1, 3), (2, 1), (3, 2) remain.
        final float[] x = {1, 2, 3, Float.NaN};
        final float[] y = {3, 1, 2, 9};
        // Both means are 2 and the deviations (-1, 0, 1) and (1, -1, 0) give r = -1/2.
        assertEquals(-0.5f, new PearsonCorrelation().calc(x, y), 1e-6f);
        assertEquals(-0.5f, new SpearmanCorrelation().calc(x, y), 1e-6f);
        // The dot product is 11 and both squared norms are 14, so 11 / sqrt(14 * 14).
        assertEquals(11f / 14f, new StandardCorrelation().calc(x, y), 1e-6f);
        assertEquals(-1f, new Euclidean().calc(x, y), 1e-6f);
    }
}
