/*
 * Drives the measurement list, profile, pathway and tree choosers through open and save dialogs
 * against a hand-built host series, checking which nodes each dialog roots at, which selections
 * enable its buttons, how name clashes are handled and which host save methods run. Host builds a
 * fixed node tree and records each save call in saved. Each dialog is started with
 * RegionChooserTest.show, whose AtomicInteger is later compared with the chooser's result codes,
 * and every step waits with await until the dialog shows or the result arrives. Message boxes are
 * read and answered with RegionChooserTest.answer.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.RegionChooserTest.answer;
import static jp.elvera.framework.ui.RegionChooserTest.button;
import static jp.elvera.framework.ui.RegionChooserTest.click;
import static jp.elvera.framework.ui.RegionChooserTest.rename;
import static jp.elvera.framework.ui.RegionChooserTest.select;
import static jp.elvera.framework.ui.RegionChooserTest.show;
import static jp.elvera.framework.ui.RegionChooserTest.type;
import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IModel;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.ITree;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;
import jp.elvera.framework.model.TestSeries;

import org.junit.jupiter.api.Test;

class SeriesItemChooserTest {

    /**
     * Appends a new node as the last child of parent and returns it, so the Host fields can build
     * the tree in one chain; folders pass a null id.
     */
    static SeriesItemTreeNode node(SeriesItemTreeNode parent, Kind kind, String name, String id) {
        SeriesItemTreeNode node = new SeriesItemTreeNode(kind, name, id);
        parent.add(node);
        return node;
    }

    /**
     * A host's series: Measurement Lists > [All Measurements, Up > [ml1]], Profiles > [p1],
     * Trees > D1 > [g1, t1], Pathways > [pw1]. It records what it saves.
     */
    static class Host extends TestSeries {
        Host() { super("S1"); }

        /**
         * Field initializers run in declaration order after super("S1"), so each node's parent
         * field is built before the node that uses it.
         */
        final SeriesItemTreeNode root = new SeriesItemTreeNode(Kind.SERIES, SeriesItemTreeNode.SERIES_ROOT_NAME);
        final SeriesItemTreeNode mls = node(root, Kind.FOLDER, SeriesItemTreeNode.MEASUREMENT_LIST_ROOT_NAME, null);
        final SeriesItemTreeNode all = node(mls, Kind.MEASUREMENT_LIST, "All Measurements", "All Measurements");
        final SeriesItemTreeNode up = node(mls, Kind.FOLDER, "Up", null);
        final SeriesItemTreeNode ml1 = node(up, Kind.MEASUREMENT_LIST, "ml1", "ML1");
        final SeriesItemTreeNode profiles = node(root, Kind.FOLDER, SeriesItemTreeNode.PROFILE_ROOT_NAME, null);
        final SeriesItemTreeNode p1 = node(profiles, Kind.PROFILE, "p1", "P1");
        /**
         * The Trees folder is created inline and not kept; only its dataset child D1 is reachable,
         * through getTreeTreeNode.
         */
        final SeriesItemTreeNode d1 = node(node(root, Kind.FOLDER, SeriesItemTreeNode.TREE_ROOT_NAME, null),
                Kind.DATASET, "D1", "D1");
        final SeriesItemTreeNode g1 = node(d1, Kind.SAMPLE_GROUP, "g1", "G1");
        final SeriesItemTreeNode t1 = node(d1, Kind.TREE, "t1", "T1");
        final SeriesItemTreeNode pathways = node(root, Kind.FOLDER, SeriesItemTreeNode.PATHWAY_ROOT_NAME, null);
        final SeriesItemTreeNode pw1 = node(pathways, Kind.PATHWAY, "pw1", "PW1");
        /**
         * Keys are node ids, not display names; the getters cast, so a key of the wrong kind would
         * throw ClassCastException, and "All Measurements" has no entry, so its lookup gives null.
         * The HashMap copy makes the map mutable, which Map.of alone is not.
         */
        final Map<String, IModel> items = new HashMap<>(Map.of("ML1", new DefaultMeasurementList("ML1", "ml1"),
                "P1", new DefaultProfile("P1", "p1"), "T1", new ClusteredTree("T1", "t1", null, "D1", null),
                "PW1", new DefaultPathway("PW1", "pw1")));
        /**
         * Holds "tree" for each saveTreeNode call and the item's name for each saveName call, in
         * call order.
         */
        final List<String> saved = new ArrayList<>();

        @Override public IMeasurementList getMeasurementList(String key) { return (IMeasurementList) items.get(key); }
        @Override public IProfile getProfile(String key) { return (IProfile) items.get(key); }
        @Override public ITree getTree(String key) { return (ITree) items.get(key); }
        @Override public IPathway getPathway(String key) { return (IPathway) items.get(key); }
        @Override public SeriesItemTreeNode getMeasurementListTreeNode() { return mls; }
        @Override public SeriesItemTreeNode getProfileTreeNode() { return profiles; }
        /**
         * Only dataset type "D1" has a tree node; any other type gives null.
         */
        @Override public SeriesItemTreeNode getTreeTreeNode(String type) { return "D1".equals(type) ? d1 : null; }
        @Override public SeriesItemTreeNode getPathwayTreeNode() { return pathways; }
        /**
         * Appends a folder named name as the last child of node; the New Folder checks read it
         * back with getLastChild.
         */
        @Override public void add(String name, SeriesItemTreeNode node) { node(node, Kind.FOLDER, name, null); }
        @Override public void saveTreeNode() { saved.add("tree"); }
        /**
         * Returns the result of List.add, which is true for an ArrayList.
         */
        @Override public boolean saveName(IMeasurementList list) { return saved.add(list.getName()); }
        @Override public boolean saveName(IProfile profile) { return saved.add(profile.getName()); }
        @Override public boolean saveName(ITree tree) { return saved.add(tree.getName()); }
        @Override public boolean saveName(IPathway pathway) { return saved.add(pathway.getName()); }

    }

    /**
     * chooser.dialog can still be null when this is called, since the dialog is built by the show
     * call started just before, so both conditions are polled.
     */
    static void showing(SeriesItemChooser chooser) throws Exception {
        await(() -> chooser.dialog != null && chooser.dialog.isShowing());
    }

    @Test
    void measurementListsOpenAndSaveWhileAllMeasurementsStaysProtected() throws Exception {
        Host host = new Host();
        MeasurementListChooser chooser = new MeasurementListChooser(host);
        // A path outside the chooser's subtree is dropped; one inside is selected on opening.
        chooser.setSelectedPath(new TreePath(new Object[] {host.profiles, host.p1}));
        assertNull(chooser.getSelectedPath());
        chooser.setSelectedPath(new TreePath(new Object[] {host.mls, host.up, host.ml1}));
        AtomicInteger opened = show(() -> chooser.showOpenDialog(null));
        showing(chooser);
        assertEquals("Choose A Measurement List", chooser.dialog.getTitle());
        // The chooser's tree is rooted at the host's Measurement Lists node itself, not at the
        // series root.
        assertSame(host.mls, chooser.tree.getModel().getRoot());
        // Open is enabled at once because the preset path to ml1 is selected when the dialog
        // opens.
        assertTrue(chooser.openAction.isEnabled());
        select(chooser.tree, host.up);
        // Selecting the folder Up disables Open; only an item can be opened.
        assertFalse(chooser.openAction.isEnabled());
        select(chooser.tree, host.ml1);
        click(button(chooser.dialog, "Open"));
        await(() -> opened.get() == SeriesItemChooser.APPROVE_OPTION);
        assertSame(host.ml1, chooser.getSelectedPath().getLastPathComponent());

        AtomicInteger saved = show(() -> chooser.showSaveDialog(null));
        showing(chooser);
        select(chooser.tree, host.all);
        // All Measurements is protected, so selecting it disables Save.
        assertFalse(chooser.saveAction.isEnabled());
        select(chooser.tree, host.mls);
        type(chooser.nameField, "All Measurements");
        // With the Measurement Lists folder selected, a name equal to the protected list or to the
        // existing folder Up keeps Save disabled.
        assertFalse(chooser.saveAction.isEnabled());
        type(chooser.nameField, "Up");
        assertFalse(chooser.saveAction.isEnabled());
        // All Measurements keeps its name: the edit is refused and stays open.
        SwingUtilities.invokeAndWait(() -> {
            // stopEditing on the protected node is refused, so the tree is still editing
            // afterwards; cancelEditing then ends it so later selections are not disturbed.
            chooser.tree.startEditingAtPath(RegionChooserTest.path(chooser.tree, host.all));
            chooser.tree.stopEditing();
        });
        assertTrue(chooser.tree.isEditing());
        SwingUtilities.invokeAndWait(chooser.tree::cancelEditing);

        select(chooser.tree, host.up);
        // ml1 already exists in Up, so Save first asks whether to overwrite; answer returns the
        // message text and clicks Yes.
        type(chooser.nameField, "ml1");
        click(button(chooser.dialog, "Save"));
        assertEquals("\"ml1\" already exists.\nDo you want to overwrite it?", answer(JOptionPane.YES_OPTION));
        await(() -> saved.get() == SeriesItemChooser.APPROVE_OPTION);
        // An approved overwrite returns the existing ml1 node rather than a new one.
        assertSame(host.ml1, chooser.getSelectedPath().getLastPathComponent());
        assertEquals("All Measurements", host.all.getName());
        // host.saved stays empty: the refused edit and the approved overwrite both leave the
        // host's save methods uncalled.
        assertEquals(List.of(), host.saved);
    }

    @Test
    void profilesPathwaysAndTreesWorkInTheirSubtrees() throws Exception {
        Host host = new Host();
        ProfileChooser profiles = new ProfileChooser(host);
        AtomicInteger cancelled = show(() -> profiles.showOpenDialog(null));
        showing(profiles);
        click(button(profiles.dialog, "New Folder"));
        // Profiles held only p1, so two children means the new folder was added, and the tree must
        // also be editing it.
        await(() -> host.profiles.getChildCount() == 2 && profiles.tree.isEditing());
        SeriesItemTreeNode added = (SeriesItemTreeNode) host.profiles.getLastChild();
        assertEquals("New Folder", added.getName());
        rename(profiles.tree, added, "p1");
        // A folder renamed to its sibling's name p1 is refused with this message; OK dismisses it
        // and the folder keeps its old name.
        assertEquals("\"p1\" already exists. Please enter a different name.", answer(JOptionPane.OK_OPTION));
        rename(profiles.tree, added, "Mine");
        await(() -> "Mine".equals(added.getName()));
        select(profiles.tree, host.p1);
        rename(profiles.tree, host.p1, "p1b");
        await(() -> host.saved.size() == 2);
        // The folder and profile renames leave exactly two save calls, "tree" then the profile's
        // save under its new name p1b.
        assertEquals(List.of("tree", "p1b"), host.saved);
        click(button(profiles.dialog, "Cancel"));
        await(() -> cancelled.get() == SeriesItemChooser.CANCEL_OPTION);

        PathwayChooser pathways = new PathwayChooser(host);
        // Folder mode retitles the dialog, keeps Save disabled on items such as pw1 and returns a
        // folder path.
        pathways.setSelectionMode(SeriesItemChooser.SelectionMode.FOLDER);
        AtomicInteger folder = show(() -> pathways.showSaveDialog(null));
        showing(pathways);
        assertEquals("Choose A Folder", pathways.dialog.getTitle());
        select(pathways.tree, host.pw1);
        assertFalse(pathways.saveAction.isEnabled());
        // Row 0 is the tree's root, the Pathways folder.
        SwingUtilities.invokeAndWait(() -> pathways.tree.setSelectionRow(0));
        click(button(pathways.dialog, "Save"));
        await(() -> folder.get() == SeriesItemChooser.APPROVE_OPTION);
        // The result is a one-element path to the Pathways node, the root of this chooser's tree.
        assertEquals(new TreePath(host.pathways), pathways.getSelectedPath());

        // The type "D1" makes getTreeTreeNode return d1, which becomes this chooser's root.
        TreeChooser trees = new TreeChooser(host, "D1");
        AtomicInteger opened = show(() -> trees.showOpenDialog(null));
        showing(trees);
        // Neither the dataset root nor a sample group can be renamed.
        SwingUtilities.invokeAndWait(() -> trees.tree.setSelectionRow(0));
        // The event is a single press at (5, 5), inside row 0, the dataset root; the editor
        // refuses it.
        assertFalse(trees.tree.getCellEditor().isCellEditable(new MouseEvent(trees.tree, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
        SwingUtilities.invokeAndWait(() -> {
            // A sample group refuses its edit as All Measurements did, so the tree is still
            // editing afterwards.
            trees.tree.startEditingAtPath(RegionChooserTest.path(trees.tree, host.g1));
            trees.tree.stopEditing();
        });
        assertTrue(trees.tree.isEditing());
        SwingUtilities.invokeAndWait(trees.tree::cancelEditing);
        select(trees.tree, host.g1);
        // A sample group cannot be opened, so Open is disabled.
        assertFalse(trees.openAction.isEnabled());
        click(button(trees.dialog, "New Folder"));
        // d1 held g1 and t1, so a third child is the new folder, and the editing path must end at
        // it.
        await(() -> host.d1.getChildCount() == 3 && trees.tree.isEditing());
        assertSame(host.d1.getLastChild(), trees.tree.getEditingPath().getLastPathComponent());
        SwingUtilities.invokeAndWait(trees.tree::cancelEditing);
        select(trees.tree, host.t1);
        click(button(trees.dialog, "Open"));
        await(() -> opened.get() == SeriesItemChooser.APPROVE_OPTION);
        assertSame(host.t1, trees.getSelectedPath().getLastPathComponent());
    }

    @Test
    void savingBesideAnItemUnderASiblingsNameAsksFirst() throws Exception {
        Host host = new Host();
        // p2 is added beside p1 before the chooser is built, so the dialog shows both profiles.
        SeriesItemTreeNode p2 = node(host.profiles, Kind.PROFILE, "p2", "P2");
        ProfileChooser chooser = new ProfileChooser(host);
        AtomicInteger saved = show(() -> chooser.showSaveDialog(null));
        showing(chooser);
        select(chooser.tree, host.p1);
        // p1 is an item, so the name p2 is taken in p1's folder, where p2 already exists; Save
        // therefore asks to overwrite.
        type(chooser.nameField, "p2");
        click(button(chooser.dialog, "Save"));
        assertEquals("\"p2\" already exists.\nDo you want to overwrite it?", answer(JOptionPane.YES_OPTION));
        await(() -> saved.get() == SeriesItemChooser.APPROVE_OPTION);
        // The approved result is the existing p2 node, not p1 and not a new node.
        assertSame(p2, chooser.getSelectedPath().getLastPathComponent());
    }
}
