/*
 * Checks how VennDiagramService routes comparisons: a multi-list presenter gets two- and
 * three-list comparisons as one list together with the owner, and a single list is rejected. Once
 * a two-list presenter is registered, it gets master, target and owner as separate arguments, and
 * three lists are refused.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.DefaultMeasurementList;

class VennDiagramServiceTest {

    @Test
    void handsTwoOrThreeListsToTheRegisteredPresenter() {
        DefaultMeasurementList a = new DefaultMeasurementList("1", "A");
        DefaultMeasurementList b = new DefaultMeasurementList("2", "B");
        DefaultMeasurementList c = new DefaultMeasurementList("3", "C");
        Component owner = new JPanel();
        List<Object> shown = new ArrayList<>();

        // Presenters are registered through static methods, so the last registration stays in
        // place after this test.
        VennDiagramService.registerMultiListPresenter((lists, o) -> shown.add(List.of(lists, o)));
        VennDiagramService.showComparison(a, b, owner);
        VennDiagramService.showComparison(List.of(a, b, c), owner);
        assertEquals(List.of(List.of(List.of(a, b), owner), List.of(List.of(a, b, c), owner)), shown);
        // A single list cannot be compared and throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> VennDiagramService.showComparison(List.of(a), owner));

        // A two-list presenter gets the lists one by one and refuses three.
        shown.clear();
        VennDiagramService.register((master, target, o) -> shown.addAll(List.of(master, target, o)));
        VennDiagramService.showComparison(List.of(b, a), owner);
        // The master is the first list element, so List.of(b, a) gives master b and target a.
        assertEquals(List.of(b, a, owner), shown);
        assertThrows(IllegalStateException.class, () -> VennDiagramService.showComparison(List.of(a, b, c), owner));
    }
}
