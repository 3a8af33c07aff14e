/*
 * Fills a DefaultMeasurementList with one bare measurement and one that carries values. It checks
 * the size, hasValue and the value map for each key, and equality after a RoundTrip. It also
 * round-trips a list made without an ID or name.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DefaultMeasurementListTest {

    @Test
    void holdsMeasurementsAnswersValuesAndRoundTrips() throws Exception {
        final DefaultMeasurementList list = new DefaultMeasurementList("ML1", "Up regulated");
        list.add(new DefaultMeasurement("g2"));
        // A list whose only measurement has no values reports none.
        assertFalse(list.hasValue());
        list.add(new DefaultMeasurement("g1", Map.of("fold", 2.5f, "p", 0.01f)));
        assertEquals(2, list.size());
        assertTrue(list.hasValue());
        final Map<String, Float> fold = new HashMap<>();
        fold.put("g1", 2.5f);
        fold.put("g2", null);
        // getValues keeps every measurement as a key and maps one that lacks the key to null, so
        // the expected map is a HashMap, because Map.of rejects null values.
        assertEquals(fold, list.getValues("fold"));

        final DefaultMeasurementList read = RoundTrip.of(list);
        assertEquals(list, read);
        assertEquals("Up regulated", read.getName());
        assertEquals(fold, read.getValues("fold"));
        assertEquals(0.01f, read.getValues("p").get("g1"));
    }

    @Test
    void roundTripsAListWithoutIdOrName() throws Exception {
        final DefaultMeasurementList list = new DefaultMeasurementList();
        list.add(new DefaultMeasurement("g1"));
        assertEquals(list, RoundTrip.of(list));
    }
}
