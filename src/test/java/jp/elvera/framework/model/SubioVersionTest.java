/*
 * Checks that version text parses into major, minor, patch and stability, prints back to the same
 * text and orders by number; malformed text gives null, while an unknown stability name throws.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.SubioVersion.Stability;

class SubioVersionTest {

    @Test
    void parsesComparesAndPrintsVersions() {
        final SubioVersion stable = SubioVersion.fromString("1.0.3");
        assertEquals(new SubioVersion(1, 0, 3, Stability.STABLE), stable);
        final SubioVersion beta = SubioVersion.fromString("3.20.0 beta");
        assertEquals(new SubioVersion(3, 20, 0, Stability.BETA), beta);
        assertEquals("1.0.3", stable.toString());
        assertEquals("3.20.0 beta", beta.toString());
        assertEquals(beta, SubioVersion.fromString(beta.toString()));
        assertTrue(stable.compareTo(beta) < 0);
        assertTrue(beta.compareTo(stable) > 0);
        // A stable 3.20.0 compares as equal to 3.20.0 beta, so in this case the ordering looks
        // only at the three numbers.
        assertEquals(0, SubioVersion.fromString("3.20.0").compareTo(beta));
        // A leading zero makes the whole string fail, and the result is null rather than an
        // exception.
        assertNull(SubioVersion.fromString("1.01.3"));
        assertNull(SubioVersion.fromString("1.2"));
        // A manifest without a stability attribute gives null: a stable version.
        assertEquals(Stability.STABLE, Stability.fromString(null));
        assertEquals(Stability.ALPHA, Stability.fromString("ALPHA"));
        assertThrows(IllegalArgumentException.class, () -> Stability.fromString("gamma"));
    }
}
