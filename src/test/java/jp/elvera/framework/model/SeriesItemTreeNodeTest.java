/*
 * Tests the rules SeriesItemTreeNode enforces on a series tree. The series node takes only the six
 * named root folders, each at most once and in a fixed order, though some may be missing. Each
 * kind of node accepts only some kinds of children. Root folders and the all-measurements list
 * keep their names when renamed, and a folder reports its tree kind from the root it sits under.
 * Any broken rule is refused with IllegalArgumentException.
 */
package jp.elvera.framework.model;

import static jp.elvera.framework.model.SeriesItemTreeNode.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.SeriesItemTreeNode.Kind;

class SeriesItemTreeNodeTest {

    /**
     * A plain folder with the given name, used both for the root folders and for user folders.
     */
    static SeriesItemTreeNode folder(String name) {
        return new SeriesItemTreeNode(Kind.FOLDER, name);
    }

    @Test
    void enforcesRootsTheirOrderNestingProtectedNamesAndTreeKinds() {
        final SeriesItemTreeNode series = new SeriesItemTreeNode(Kind.SERIES, SERIES_ROOT_NAME);
        // The required order of the roots; positions 0 to 5 in this list are the child indexes
        // checked below.
        final List<String> roots = List.of(MEASUREMENT_LIST_ROOT_NAME, PROFILE_ROOT_NAME, DATASET_ROOT_NAME,
                SAMPLE_GROUP_ROOT_NAME, TREE_ROOT_NAME, PATHWAY_ROOT_NAME);
        series.insert(folder(MEASUREMENT_LIST_ROOT_NAME), 0);
        // Pathway, the last root, may follow measurement lists while the roots between them are
        // still missing.
        series.insert(folder(PATHWAY_ROOT_NAME), 1);
        // A root may follow only the roots that come before it.
        assertThrows(IllegalArgumentException.class, () -> series.insert(folder(PROFILE_ROOT_NAME), 2));
        assertThrows(IllegalArgumentException.class, () -> series.insert(folder(PROFILE_ROOT_NAME), 0));
        // A root already present cannot be inserted again, and a folder with any other name cannot
        // go under the series at all.
        assertThrows(IllegalArgumentException.class, () -> series.insert(folder(MEASUREMENT_LIST_ROOT_NAME), 0));
        assertThrows(IllegalArgumentException.class, () -> series.add(folder("Other")));
        // Inserting profile, dataset, sample group and tree at indexes 1 to 4 places each just
        // before pathway, which ends up at index 5.
        for (int i = 1; i < 5; i++) {
            series.insert(folder(roots.get(i)), i);
        }
        assertEquals(roots, List.of(0, 1, 2, 3, 4, 5).stream().map(i -> ((SeriesItemTreeNode) series.getChildAt(i)).getName()).toList());
        // With all six roots present, adding one of them again at the end is refused.
        assertThrows(IllegalArgumentException.class, () -> series.add(folder(TREE_ROOT_NAME)));

        // Which kinds nest under which.
        final SeriesItemTreeNode lists = (SeriesItemTreeNode) series.getChildAt(MEASUREMENT_LIST_ROOT_INDEX);
        final SeriesItemTreeNode sub = folder("Mine");
        lists.add(sub);
        // A measurement list may sit in a user folder under the measurement list root, but a
        // sample group may not.
        sub.add(new SeriesItemTreeNode(Kind.MEASUREMENT_LIST, "up"));
        assertThrows(IllegalArgumentException.class, () -> sub.add(new SeriesItemTreeNode(Kind.SAMPLE_GROUP, "g")));
        // A measurement list given ALL_MEASUREMENTS_NAME as its third argument is refused in a
        // user folder but accepted directly under the root.
        assertThrows(IllegalArgumentException.class, () -> sub.add(new SeriesItemTreeNode(Kind.MEASUREMENT_LIST, "all", ALL_MEASUREMENTS_NAME)));
        final SeriesItemTreeNode all = new SeriesItemTreeNode(Kind.MEASUREMENT_LIST, ALL_MEASUREMENTS_NAME, ALL_MEASUREMENTS_NAME);
        lists.add(all);
        final SeriesItemTreeNode dataset = new SeriesItemTreeNode(Kind.DATASET, "D1");
        ((SeriesItemTreeNode) series.getChildAt(DATASET_ROOT_INDEX)).add(dataset);
        // A dataset accepts sample groups and trees but not a profile.
        dataset.add(new SeriesItemTreeNode(Kind.SAMPLE_GROUP, "g"));
        dataset.add(new SeriesItemTreeNode(Kind.TREE, "t"));
        assertThrows(IllegalArgumentException.class, () -> dataset.add(new SeriesItemTreeNode(Kind.PROFILE, "p")));
        // A pathway node allows no children at all.
        assertFalse(new SeriesItemTreeNode(Kind.PATHWAY, "pw").getAllowsChildren());

        // Root folders and the all-measurements list keep their names; other nodes rename.
        final SeriesItemTreeNode groups = (SeriesItemTreeNode) series.getChildAt(SAMPLE_GROUP_ROOT_INDEX);
        // Of the four renames, only the user folder's takes effect; the root folders and the
        // all-measurements list keep their names.
        lists.setName("Renamed");
        groups.setName("Renamed");
        all.setName("Renamed");
        sub.setName("Renamed");
        assertEquals(List.of(MEASUREMENT_LIST_ROOT_NAME, SAMPLE_GROUP_ROOT_NAME, ALL_MEASUREMENTS_NAME, "Renamed"),
                List.of(lists.getName(), groups.getName(), all.getName(), sub.getName()));

        // Expected kind by root index: a folder under the sample group root reports DATASET, the
        // same as one under the dataset root.
        final List<Kind> kinds = List.of(Kind.MEASUREMENT_LIST, Kind.PROFILE, Kind.DATASET, Kind.DATASET, Kind.TREE, Kind.PATHWAY);
        for (int i = 0; i < 6; i++) {
            final SeriesItemTreeNode inner = folder("F");
            ((SeriesItemTreeNode) series.getChildAt(i)).add(inner);
            assertEquals(kinds.get(i), inner.getTreeKind(), roots.get(i));
        }
    }

    @Test
    void folderUnderALoneRootGetsThatRootsKind() {
        final SeriesItemTreeNode series = new SeriesItemTreeNode(Kind.SERIES, SERIES_ROOT_NAME);
        // Profile is the only root, at index 0, yet a folder under it still reports PROFILE, so
        // the kind follows the root's name and not its position.
        series.insert(folder(PROFILE_ROOT_NAME), 0);
        final SeriesItemTreeNode inner = folder("F");
        ((SeriesItemTreeNode) series.getChildAt(0)).add(inner);
        assertEquals(Kind.PROFILE, inner.getTreeKind());
    }
}
