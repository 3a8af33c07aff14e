/*
 * Checks that selecting a region through the platform's region manager clears the entry selection
 * held by that manager, firing a selection event and then an active event to that model's
 * listeners. It also checks that the manager fires exactly one property change for the selected
 * region.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;

class RegionManagerImplTest {

    @Test
    void settingARegionClearsTheEntrySelectionAndFiresSelectedRegion() throws Exception {
        final IRegionManager manager = SubioPlatform.getInstance().getRegionManager();
        // The selection model is taken from the manager, so the model the test watches is the one
        // the manager clears.
        final BiologicalEntrySelectionModel selection = manager.getSelectionModel();
        final List<String> entryEvents = new ArrayList<>();
        selection.addSelectionListener(new BiologicalEntrySelectionListener() {
            @Override public void selectionChanged(BiologicalEntrySelectionEvent e) { entryEvents.add("selection"); }
            @Override public void activeChanged(BiologicalEntrySelectionEvent e) { entryEvents.add("active"); }
        });
        final List<PropertyChangeEvent> events = new ArrayList<>();
        ((RegionManagerImpl) manager).addPropertyChangeListener(events::add);

        final BiologicalEntrySelection entry = new BiologicalEntrySelection(new BiologicalEntry("chr1", 200, 100));
        selection.addSelection(entry);
        selection.setActive(entry);
        assertTrue(selection.isSelected(entry));
        assertTrue(selection.isActive(entry));
        // Adding a selection and setting the active entry each fire one event, in that order.
        assertEquals(List.of("selection", "active"), entryEvents);

        final RegionImpl region = new RegionImpl();
        // The region is set on the Swing event thread and the call waits, so every listener has
        // run before the checks below.
        SwingUtilities.invokeAndWait(() -> manager.setSelectedRegion(region));
        assertSame(region, manager.getSelectedRegion());
        assertTrue(selection.isSelectionEmpty());
        assertNull(selection.getActive());
        // Clearing fires the pair again: a selection change first, then an active change.
        assertEquals(List.of("selection", "active", "selection", "active"), entryEvents);
        // A single property change shows the region change is fired once, with the new region as
        // its value.
        assertEquals(1, events.size());
        assertEquals(IRegionManager.SELECTED_REGION_PROPERTY, events.get(0).getPropertyName());
        assertSame(region, events.get(0).getNewValue());
    }
}
