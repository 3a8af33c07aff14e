/*
 * Drives a MeasurementSelectionModel built over three IDs through selection and active-ID changes
 * while one listener records which callback fired. It checks both the resulting state and the
 * number and kind of notifications.
 */
package jp.elvera.framework.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MeasurementSelectionModelTest {

    @Test
    void selectionAndActiveChangesNotifyListeners() {
        final MeasurementSelectionModel model = new MeasurementSelectionModel(new String[] { "a", "b", "c" });
        final List<String> events = new ArrayList<>();
        model.addMeasurementSelectionListener(new MeasurementSelectionListener() {
            @Override public void selectionChanged(MeasurementSelectionEvent e) { events.add("selection"); }
            @Override public void activeChanged(MeasurementSelectionEvent e) { events.add("active"); }
        });

        model.setSelection("a");
        model.addSelection("b");
        model.addSelection("x"); // unknown: ignored
        assertEquals(Set.of("a", "b"), Set.copyOf(model.getSelection()));
        model.removeSelection("a");
        model.select(new String[] { "c", "x" });
        assertEquals(Set.of("c"), Set.copyOf(model.getSelection()));
        model.clearSelection();
        assertTrue(model.isSelectionEmpty());
        // The six selection calls above must produce exactly five events in total, which is one
        // per call once the unknown "x" is left out.
        assertEquals(5, events.size());

        model.setActiveMeasurementID("b");
        model.setActiveMeasurementID("c");
        // The pre-active ID is the one the latest set replaced, here "b" when "c" became active.
        assertEquals("b", model.getPreActiveMeasurementID());
        model.unsetActiveMeasurementID();
        assertNull(model.getActiveMeasurementID());
        // Slicing from index 5 shows that the two sets and the unset each fired one active event
        // and no selection event.
        assertEquals(List.of("active", "active", "active"), events.subList(5, events.size()));
    }
}
