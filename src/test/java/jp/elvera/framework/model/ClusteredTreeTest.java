/*
 * Builds a measurement tree and a sample tree from SubioTreeNode and round-trips a ClusteredTree
 * holding both through RoundTrip. It then checks the scalar fields, the correlation of an inner
 * node and the breadth-first order of node names, which shows that children keep their order.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClusteredTreeTest {

    /**
     * Passes 0 as the third constructor argument and appends the children in argument order.
     */
    static SubioTreeNode node(String name, float correlation, SubioTreeNode... children) {
        final SubioTreeNode node = new SubioTreeNode(name, correlation, 0);
        for (SubioTreeNode child : children) {
            node.add(child);
        }
        return node;
    }

    /**
     * Lists names level by level, with siblings in child order, so any reordering of children
     * changes the result.
     */
    static List<String> names(SubioTreeNode top) {
        return Collections.list(top.breadthFirstEnumeration()).stream().map(n -> ((SubioTreeNode) n).getName()).toList();
    }

    @Test
    void roundTripsMeasurementAndSampleTreesWithChildrenInOrder() throws Exception {
        final SubioTreeNode measurements = node("n1", 0.2f, node("n2", 0.8f, node("g3", 1), node("g1", 1)), node("g2", 1));
        final SubioTreeNode samples = node("s0", 0.5f, node("s2", 1), node("s1", 1));
        final ClusteredTree tree = new ClusteredTree("T1", "Tree", true, measurements, samples, "D1", "ML1");

        final ClusteredTree read = RoundTrip.of(tree);
        assertEquals("T1", read.getID());
        assertEquals("Tree", read.getName());
        assertEquals("D1", read.getDatasetID());
        assertEquals("ML1", read.getMeasurementListID());
        assertTrue(read.hasSampleTree());
        // Root n1 comes first, then its children n2 and g2, then n2's children g3 and g1.
        assertEquals(List.of("n1", "n2", "g2", "g3", "g1"), names(read.getMeasurementTreeNode()));
        assertEquals(0.8f, ((SubioTreeNode) read.getMeasurementTreeNode().getChildAt(0)).getCorrelation());
        assertEquals(List.of("s0", "s2", "s1"), names(read.getSampleTreeNode()));
    }
}
