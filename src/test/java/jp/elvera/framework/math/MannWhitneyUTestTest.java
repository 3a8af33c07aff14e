package jp.elvera.framework.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MannWhitneyUTestTest {

    @Test
    void tiesNanAndSignedZero() {
        // Without NaN: A = {1, 2, 2, 0}, B = {0, 3, 4}; ranks 0 -> 1.5, 2 -> 4.5; U = 3.5,
        // tie-corrected variance 324/42, z = 0.9001, two-sided p = 0.36807.
        final float p = new MannWhitneyUTest().test(new Float[] {1f, 2f, 2f, Float.NaN, -0.0f},
                new Float[] {0.0f, 3f, 4f});
        assertEquals(0.36807f, p, 1e-4f);
    }
}
