/*
 * Exercises DefaultSeriesManager in three roles. It is a list of series that rejects null and
 * duplicate adds, and a holder of six selections that fires one property change per setter. It
 * also clears those selections when the series holding them is removed. Selection changes and
 * removals run on the event dispatch thread through invokeAndWait, and the events are collected
 * into a list so their order can be checked. A second test checks that sort and removeIf reorder
 * and shrink the stored list.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DefaultSeriesManagerTest {

    /** A data element of an interface that only the host implements. */
    @SuppressWarnings("unchecked")
    static <T> T element(Class<T> type) {
        // equals compares identity and hashCode uses the identity hash, while every other method
        // returns null, so a call to a method with a primitive return type would throw
        // NullPointerException on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (p, m, a) -> switch (m.getName()) {
                    case "equals" -> p == a[0];
                    case "hashCode" -> System.identityHashCode(p);
                    default -> null;
                });
    }

    @Test
    void storesSeriesFiresSelectionsAndClearsThoseOfARemovedSeries() throws Exception {
        final DefaultSeriesManager manager = new DefaultSeriesManager();
        final TestSeries first = new TestSeries("S1");
        final TestSeries second = new TestSeries("S2");
        manager.add(first);
        // The indexed add inserts at position 0, so second ends up before first.
        manager.add(0, second);
        assertEquals(List.of(second, first), List.copyOf(manager));
        assertThrows(NullPointerException.class, () -> manager.add((Object) null));
        assertThrows(IllegalArgumentException.class, () -> manager.add((Object) first));
        // The batch holds a duplicate and is rejected, and the size check that follows shows that
        // the new S3 in the same batch was not kept either.
        assertThrows(IllegalArgumentException.class, () -> manager.addAll(List.of(new TestSeries("S3"), second)));
        assertEquals(2, manager.size());

        final IMeasurementList list = new DefaultMeasurementList("ML", "ML");
        final IProfile profile = new DefaultProfile("P", "P");
        final IDataset dataset = element(IDataset.class);
        final ISampleGroup group = element(ISampleGroup.class);
        final ITree tree = new ClusteredTree();
        final IPathway pathway = new DefaultPathway("PW", "PW");
        // The first series holds all six objects as its own selections, and removing that series
        // later is what clears the manager's selections.
        first.setSelectedMeasurementList(list);
        first.setSelectedProfile(profile);
        first.setSelectedDataset(dataset);
        first.setSelectedSampleGroup(group);
        first.setSelectedTree(tree);
        first.setSelectedPathway(pathway);

        final List<PropertyChangeEvent> events = new ArrayList<>();
        manager.addPropertyChangeListener(events::add);
        // invokeAndWait runs the six setters on the event dispatch thread and returns only after
        // they finish.
        SwingUtilities.invokeAndWait(() -> {
            manager.setSelectedMeasurementList(list);
            manager.setSelectedProfile(profile);
            manager.setSelectedDataset(dataset);
            manager.setSelectedSampleGroup(group);
            manager.setSelectedTree(tree);
            manager.setSelectedPathway(pathway);
        });
        final List<String> names = List.of(ISeriesManager.SELECTED_MEASUREMENT_LIST_PROPERTY,
                ISeriesManager.SELECTED_PROFILE_PROPERTY, ISeriesManager.SELECTED_DATASET_PROPERTY,
                ISeriesManager.SELECTED_SAMPLE_GROUP_PROPERTY, ISeriesManager.SELECTED_TREE_PROPERTY,
                ISeriesManager.SELECTED_PATHWAY_PROPERTY);
        // Exactly one event arrives per setter, in the order the setters were called.
        assertEquals(names, events.stream().map(PropertyChangeEvent::getPropertyName).toList());
        assertSame(dataset, manager.getSelectedDataset());

        // Removing the other series leaves the selections; removing the one holding them clears all six.
        events.clear();
        SwingUtilities.invokeAndWait(() -> manager.remove(second));
        // Removing second fires nothing, since none of the selected objects are held by it.
        assertTrue(events.isEmpty());
        SwingUtilities.invokeAndWait(() -> manager.remove(first));
        assertTrue(manager.isEmpty());
        assertEquals(names, events.stream().map(PropertyChangeEvent::getPropertyName).toList());
        // Each cleared selection is announced with null as its new value, and the getters return
        // null afterwards.
        assertTrue(events.stream().allMatch(e -> e.getNewValue() == null));
        assertNull(manager.getSelectedMeasurementList());
        assertNull(manager.getSelectedPathway());
    }

    @Test
    void sortAndRemoveIfChangeTheStore() {
        final DefaultSeriesManager manager = new DefaultSeriesManager();
        final TestSeries first = new TestSeries("S1");
        final TestSeries second = new TestSeries("S2");
        manager.add(second);
        manager.add(first);
        // Ordering is by series ID, so S1 comes before S2 even though it was added second.
        manager.sort(Comparator.comparing(s -> ((ISeries) s).getID()));
        assertEquals(List.of(first, second), List.copyOf(manager));
        // removeIf answers true when it removed at least one series.
        assertTrue(manager.removeIf(s -> s == first));
        assertEquals(List.of(second), List.copyOf(manager));
    }
}
