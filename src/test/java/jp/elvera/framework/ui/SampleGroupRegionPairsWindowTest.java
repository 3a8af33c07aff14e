/*
 * Shows SampleGroupRegionPairsWindow for a dataset of three sample groups, with g3 paired with r2
 * at the start. The labels are then filled through the "by a folder" window and by dragging one
 * label onto another, and Save must produce the matching group-to-region map. A second window is
 * cancelled, and it must report that it was not saved. The test uses RegionChooserTest's Host and
 * helpers and RegionLabelTest.drag, so it needs a display too.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.RegionChooserTest.button;
import static jp.elvera.framework.ui.RegionChooserTest.click;
import static jp.elvera.framework.ui.RegionChooserTest.select;
import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractDatasetElement;
import jp.elvera.framework.model.AbstractSeriesElement;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.model.RegionItemTreeNode;

import org.junit.jupiter.api.Test;

class SampleGroupRegionPairsWindowTest {

    /**
     * A sample group that carries only a name; it has no parameter values.
     */
    static class Group extends AbstractDatasetElement implements ISampleGroup {
        Group(String name) { setName(name); }
        @Override public IParameterValue getParameterValue(IParameter parameter) { return null; }
    }

    /** A host's dataset with three sample groups. */
    static class Dataset extends AbstractSeriesElement implements IDataset {
        /**
         * The groups are kept in a field, so the expected map can use the very instances the
         * window was given.
         */
        final ISampleGroup[] groups = {new Group("g1"), new Group("g2"), new Group("g3")};
        Dataset() { setName("D1"); }
        @Override public IParameter[] getParameters() { return new IParameter[0]; }
        @Override public ISampleGroup getSampleGroup(String id) { return null; }
        @Override public ISampleGroup[] getSampleGroups() { return groups; }
        @Override public ISampleGroup[][] splitSampleGroupsByParameters() { return null; }
    }

    /**
     * Collects labels depth-first in component order without searching inside a label. The test
     * relies on this order matching the order of the groups.
     */
    static List<RegionLabel> labels(Container c, List<RegionLabel> found) {
        for (var child : c.getComponents()) {
            if (child instanceof RegionLabel label) {
                found.add(label);
            } else if (child instanceof Container inner) {
                labels(inner, found);
            }
        }
        return found;
    }

    @Test
    void pairsGroupsWithRegionsByFolderAndByDrop() throws Exception {
        RegionChooserTest.Host host = new RegionChooserTest.Host();
        // Maps now holds r1 then r3, and the map entry "R3" lets that node's key resolve to a
        // region.
        host.maps.add(new RegionItemTreeNode(RegionItemTreeNode.Kind.REGION, "r3", "R3"));
        host.regions.put("R3", new RegionImpl("R3", "r3"));
        SubioPlatform.getInstance().getRegionManager().setRegionTree(host);
        IRegion r1 = host.regions.get("R1");
        IRegion r2 = host.regions.get("R2");
        IRegion r3 = host.regions.get("R3");
        Dataset dataset = new Dataset();
        SampleGroupRegionPairsWindow[] window = new SampleGroupRegionPairsWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new SampleGroupRegionPairsWindow(null, dataset, Map.of(dataset.groups[2], r2));
            window[0].setBounds(0, 0, 500, 300);
        });
        SwingUtilities.invokeLater(() -> window[0].setVisible(true));
        await(() -> window[0].isShowing());
        List<RegionLabel> labels = labels(window[0].getContentPane(), new ArrayList<>());
        // Arrays.asList is used because List.of rejects null elements.
        assertEquals(Arrays.asList(null, null, r2), labels.stream().map(RegionLabel::getRegion).toList());

        // The folder's regions go to the groups in order.
        click(button(window[0], "Set Region Lists by A Folder..."));
        SetByRegionFolderWindow[] folder = new SetByRegionFolderWindow[1];
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
                && w instanceof SetByRegionFolderWindow f && (folder[0] = f) != null));
        select(folder[0].tree, host.maps);
        click(button(folder[0], "Set"));
        // Maps' regions r1 and r3 go to g1 and g2 in order. Maps has only two regions, so g3 keeps
        // r2, as the next line checks.
        await(() -> labels.get(0).getRegion() == r1 && labels.get(1).getRegion() == r3);
        assertEquals(r2, labels.get(2).getRegion());

        // A region dragged onto another group's label moves there.
        RegionLabelTest.drag(labels.get(0), new Point(10, 10), labels.get(2));
        await(() -> labels.get(2).getRegion() == r1 && labels.get(0).getRegion() == null);
        click(button(window[0], "Save"));
        await(() -> !window[0].isShowing());
        assertTrue(window[0].isSaved());
        Map<ISampleGroup, IRegion> expected = new HashMap<>();
        // g1 is expected with a null value, so the saved map must hold an entry for every group,
        // paired or not.
        expected.put(dataset.groups[0], null);
        expected.put(dataset.groups[1], r3);
        expected.put(dataset.groups[2], r1);
        assertEquals(expected, window[0].getSampleGroupRegionMap());

        SampleGroupRegionPairsWindow[] cancelled = new SampleGroupRegionPairsWindow[1];
        // An empty initial map, so no group starts paired.
        SwingUtilities.invokeAndWait(() -> cancelled[0] = new SampleGroupRegionPairsWindow(null, dataset, Map.of()));
        SwingUtilities.invokeLater(() -> cancelled[0].setVisible(true));
        await(() -> cancelled[0].isShowing());
        click(button(cancelled[0], "Cancel"));
        await(() -> !cancelled[0].isShowing());
        assertFalse(cancelled[0].isSaved());
    }
}
