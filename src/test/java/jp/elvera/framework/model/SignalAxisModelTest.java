/*
 * Tests SignalAxisModel, which wraps a linear and a log axis model and shows whichever its log
 * flag selects. Switching the flag changes the scope and conversions the axis reports and fires a
 * scope change. Events from either child model reach the axis's listeners with the axis as their
 * source. A clone gets its own child models and listeners, so changing it leaves the original
 * untouched.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;

class SignalAxisModelTest {

    @Test
    void switchesModelsRefiresTheirEventsAndClonesIndependently() throws Exception {
        final LinearAxisModel linear = new LinearAxisModel.Builder(Range.between(0f, 100f)).build();
        final LogAxisModel log = new LogAxisModel.Builder(Range.between(1f, 1000f)).build();
        final SignalAxisModel axis = new SignalAxisModel(linear, log, false, "Signal");
        final List<PropertyChangeEvent> events = new ArrayList<>();
        axis.addPropertyChangeListener(events::add);

        assertEquals(100f, axis.getScopeMax());
        // setLog runs on the Swing event thread and the call waits, so the event list is complete
        // when it is read.
        SwingUtilities.invokeAndWait(() -> axis.setLog(true));
        assertTrue(axis.isLog());
        assertEquals(1000f, axis.getScopeMax());
        // sqrt(1000) is the geometric middle of 1..1000, at location 0.5 once the log model is
        // shown.
        assertEquals(0.5f, axis.valueToLocation((float) Math.sqrt(1000)), 1e-5f);
        assertTrue(events.stream().anyMatch(e -> e.getPropertyName().equals("scope")
                && e.getNewValue().equals(log.getScope())));

        // A change of either child model reaches the axis' listeners with the axis as source.
        events.clear();
        // The linear model is changed while the log model is shown, and its event still arrives.
        SwingUtilities.invokeAndWait(() -> linear.setMinorTicksEnabled(false));
        // Only one distinct name remains, so the change fires no event for any other property.
        assertEquals(List.of(AxisModel.MINOR_TICKS_ENABLED_PROPERTY),
                events.stream().map(PropertyChangeEvent::getPropertyName).distinct().toList());
        assertSame(axis, events.get(0).getSource());

        final SignalAxisModel copy = (SignalAxisModel) axis.clone();
        assertEquals(axis.getScope(), copy.getScope());
        assertNotSame(log, copy.getLogModel());
        events.clear();
        SwingUtilities.invokeAndWait(() -> {
            copy.setLog(false);
            copy.setMinMax(Range.between(0f, 50f));
        });
        // The original's listeners got nothing, and its log flag and linear maximum of 100 are
        // unchanged.
        assertTrue(events.isEmpty());
        assertTrue(axis.isLog());
        assertEquals(100f, axis.getLinearModel().getMax());
    }
}
