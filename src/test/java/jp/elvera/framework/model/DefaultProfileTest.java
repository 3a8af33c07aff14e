/*
 * Round-trips a DefaultProfile holding two coefficients and checks its ID, its name and its
 * entries.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DefaultProfileTest {

    /** A coefficient as a host supplies it. */
    record Coefficient(float value) implements IProfileCoefficient {
    }

    @Test
    void roundTripsIdNameAndCoefficients() throws Exception {
        final DefaultProfile profile = new DefaultProfile("P1", "Time course");
        profile.put("g1", new Coefficient(0.5f));
        profile.put("g2", new Coefficient(-1f));

        final DefaultProfile read = RoundTrip.of(profile);
        assertEquals("P1", read.getID());
        assertEquals("Time course", read.getName());
        // Record equality is by value, so the coefficients read back equal new instances, and
        // Map.copyOf works because the profile is itself a Map.
        assertEquals(Map.of("g1", new Coefficient(0.5f), "g2", new Coefficient(-1f)), Map.copyOf(read));
    }
}
