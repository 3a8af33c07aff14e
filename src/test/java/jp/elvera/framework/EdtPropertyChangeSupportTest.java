/*
 * Checks that a property change fired off the event dispatch thread reaches its listener on that
 * thread. The test thread fires the change, then waits on an empty invokeAndWait task, so any
 * notification queued before that task has run by the time the recorded list is checked.
 */
package jp.elvera.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EdtPropertyChangeSupportTest {

    static class Model extends PropertyChangeObservable {
        void setValue(int value) {
            firePropertyChange("value", 0, value);
        }
    }

    @Test
    void changeFiredOffTheEdtReachesListenersOnTheEdt() throws Exception {
        final List<String> seen = new ArrayList<>();
        final Model model = new Model();
        model.addPropertyChangeListener("value",
                e -> seen.add(e.getNewValue() + " " + SwingUtilities.isEventDispatchThread()));
        assertFalse(SwingUtilities.isEventDispatchThread());
        model.setValue(7);
        SwingUtilities.invokeAndWait(() -> { });
        // "7 true" records both the new value and the fact that the listener ran on the dispatch
        // thread.
        assertEquals(List.of("7 true"), seen);
    }
}
