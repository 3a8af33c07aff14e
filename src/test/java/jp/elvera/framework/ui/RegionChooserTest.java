/*
 * Drives RegionChooser's open and save dialogs against a small Host region tree. The test thread
 * presses buttons, answers option panes and edits tree nodes in place. Each show call is queued on
 * the EDT and its return value polled. Steps that may open another modal dialog are queued with
 * invokeLater, and the others use invokeAndWait. The tests check which selections enable Open, the
 * overwrite prompt on Save, the default name of a new folder, refused renames and which saves a
 * rename triggers. Host and the button, click and select helpers are also used by other UI tests.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.ProgressDialogTest.find;
import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.AbstractModel;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.RegionItemTreeNode.Kind;

import org.junit.jupiter.api.Test;

class RegionChooserTest {

    /** The host's region tree: Region > [Maps > [r1], r2, New Folder]; it records what it saves. */
    static class Host extends AbstractModel implements IRegionTree {
        final RegionItemTreeNode root = new RegionItemTreeNode(Kind.FOLDER, "Region");
        final RegionItemTreeNode maps = new RegionItemTreeNode(Kind.FOLDER, "Maps");
        final RegionItemTreeNode r1 = new RegionItemTreeNode(Kind.REGION, "r1", "R1");
        final RegionItemTreeNode r2 = new RegionItemTreeNode(Kind.VALUED_REGION, "r2", "R2");
        /**
         * The map is a HashMap copy of Map.of, so tests can add more regions such as "R3".
         */
        final Map<String, IRegion> regions = new HashMap<>(Map.of("R1", new RegionImpl("R1", "r1"),
                "R2", new RegionImpl("R2", "r2", true)));
        /**
         * saved holds "tree" for each saveTreeNode call and the region's name for each saveName
         * call, in call order.
         */
        final List<String> saved = new ArrayList<>();

        Host() {
            // Regions are leaves, while folders accept children.
            r1.setAllowsChildren(false);
            r2.setAllowsChildren(false);
            root.add(maps);
            maps.add(r1);
            root.add(r2);
            // This existing "New Folder" child is why a folder added by the chooser is expected to
            // be named "New Folder 2".
            root.add(new RegionItemTreeNode(Kind.FOLDER, "New Folder"));
        }

        @Override public IRegion getRegion(String key) { return regions.get(key); }
        @Override public IRegion getRegion(String key, boolean newFlag) { return regions.get(key); }
        @Override public RegionItemTreeNode getRegionTreeNode() { return root; }
        @Override public IRegion getSelectedRegion() { return null; }
        @Override public void add(IRegion region, String path) { }
        @Override public void add(IRegion region, RegionItemTreeNode node) { }
        @Override public void addWithoutSavingTreeNode(IRegion region, RegionItemTreeNode node) { }
        @Override public void add(String name, String path) { }
        @Override public void add(String name, RegionItemTreeNode node) {
            // The chooser's New Folder button relies on this adding a real child folder, which the
            // test then finds as the parent's last child.
            node.add(new RegionItemTreeNode(Kind.FOLDER, name));
        }
        @Override public void remove(IRegion region) { }
        @Override public void remove(String key) { }
        @Override public void remove(RegionItemTreeNode node) { }
        @Override public void setSelectedRegion(IRegion region) { }
        @Override public void setSelectedRegionPath(TreePath path) { }
        @Override public int getItemCount() { return regions.size(); }
        @Override public void saveTreeNode() { saved.add("tree"); }
        /**
         * Returns List.add's result, so it always reports success.
         */
        @Override public boolean saveName(IRegion item) { return saved.add(item.getName()); }
        @Override public void removeFromTree(IRegion region) { }
    }

    /** Runs a modal show call on the EDT; the result stays 99 until the dialog returns. */
    static AtomicInteger show(IntSupplier call) {
        // The tests await one of the chooser's option constants, so the initial 99 only has to
        // differ from the one awaited.
        AtomicInteger result = new AtomicInteger(99);
        // Queued so the modal show call does not block the test thread; the result changes only
        // once the call returns.
        SwingUtilities.invokeLater(() -> result.set(call.getAsInt()));
        return result;
    }

    static AbstractButton button(Container c, String text) throws Exception {
        AbstractButton[] found = new AbstractButton[1];
        // Components are searched on the EDT, where they are built and changed.
        SwingUtilities.invokeAndWait(() -> found[0] = findButton(c, text));
        return found[0];
    }

    private static AbstractButton findButton(Container c, String text) {
        for (var child : c.getComponents()) {
            // Depth-first in component order. A button whose text does not match is still a
            // Container and is searched too.
            AbstractButton found = child instanceof AbstractButton b && text.equals(b.getText()) ? b
                    : child instanceof Container inner ? findButton(inner, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(AbstractButton button) throws Exception {
        // Queued because a click may open an option pane or end a modal show call; invokeAndWait
        // would hold the test thread until those returned.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a showing option pane and answers it. */
    static String answer(Object value) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        // Polls until a showing dialog holds a JOptionPane, storing that pane as a side effect of
        // the match.
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog
                && (pane[0] = find(((JDialog) w).getContentPane(), JOptionPane.class)) != null));
        String message = String.valueOf(pane[0].getMessage());
        // Setting the pane's value closes the dialog the option pane created, with that value as
        // the answer.
        SwingUtilities.invokeAndWait(() -> pane[0].setValue(value));
        return message;
    }

    /** The node's path from the root the tree shows. */
    static TreePath path(JTree tree, DefaultMutableTreeNode node) {
        List<TreeNode> full = Arrays.asList(node.getPath());
        // The path is trimmed to start at the tree model's root. The node must lie under that
        // root, or indexOf gives -1 and subList throws.
        return new TreePath(full.subList(full.indexOf(tree.getModel().getRoot()), full.size()).toArray());
    }

    static void select(JTree tree, DefaultMutableTreeNode node) throws Exception {
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path(tree, node)));
    }

    /** Types a name into the field, as the key listener sees it. */
    static void type(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // setText fires no key events, so keyReleased is called on each listener directly. The
            // key code and character are arbitrary; the listeners are expected to read the new
            // text.
            field.setText(text);
            for (KeyListener l : field.getKeyListeners()) {
                l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
            }
        });
    }

    /** Edits the node in place; returns once the edit is committed or refused. */
    static void rename(JTree tree, DefaultMutableTreeNode node, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Starting the edit creates the editor inside the tree, and find locates its text
            // field.
            tree.startEditingAtPath(path(tree, node));
            find(tree, JTextField.class).setText(name);
        });
        // Committing is queued because a refused name opens a warning dialog, which the caller
        // answers.
        SwingUtilities.invokeLater(tree::stopEditing);
    }

    @Test
    void opensARegionOrAFolderAndCancels() throws Exception {
        Host host = new Host();
        RegionChooser chooser = new RegionChooser(host);
        AtomicInteger result = show(() -> chooser.showOpenDialog(null));
        // The dialog is created inside the show call, so the test waits for it to exist as well as
        // to show.
        await(() -> chooser.dialog != null && chooser.dialog.isShowing());
        assertEquals("Choose A Region", chooser.dialog.getTitle());
        select(chooser.tree, host.maps);
        // In the default mode a folder cannot be opened; selecting the region r1 next is what
        // allows Open.
        assertFalse(chooser.openAction.isEnabled());
        select(chooser.tree, host.r1);
        click(button(chooser.dialog, "Open"));
        await(() -> result.get() == RegionChooser.APPROVE_OPTION);
        assertSame(host.r1, chooser.getSelectedPath().getLastPathComponent());

        // In FOLDER mode the title changes and the rule flips: a region disables Open and a folder
        // enables it.
        chooser.setSelectionMode(RegionChooser.SelectionMode.FOLDER);
        AtomicInteger folder = show(() -> chooser.showOpenDialog(null));
        await(() -> chooser.dialog != null && chooser.dialog.isShowing());
        assertEquals("Choose A Folder", chooser.dialog.getTitle());
        select(chooser.tree, host.r2);
        assertFalse(chooser.openAction.isEnabled());
        select(chooser.tree, host.maps);
        click(button(chooser.dialog, "Open"));
        await(() -> folder.get() == RegionChooser.APPROVE_OPTION);
        assertSame(host.maps, chooser.getSelectedPath().getLastPathComponent());

        AtomicInteger cancelled = show(() -> chooser.showSaveDialog(null));
        await(() -> chooser.dialog != null && chooser.dialog.isShowing());
        click(button(chooser.dialog, "Cancel"));
        await(() -> cancelled.get() == RegionChooser.CANCEL_OPTION);
        // Closing the window must give the same CANCEL_OPTION as the Cancel button.
        AtomicInteger closed = show(() -> chooser.showOpenDialog(null));
        await(() -> chooser.dialog != null && chooser.dialog.isShowing());
        SwingUtilities.invokeLater(() -> chooser.dialog.dispatchEvent(
                new WindowEvent(chooser.dialog, WindowEvent.WINDOW_CLOSING)));
        await(() -> closed.get() == RegionChooser.CANCEL_OPTION);
    }

    @Test
    void savesANewNameOrOverwritesAfterConfirming() throws Exception {
        Host host = new Host();
        RegionChooser chooser = new RegionChooser(host);
        // The name is set before the save dialog opens.
        chooser.setName("r1");
        AtomicInteger result = show(() -> chooser.showSaveDialog(null));
        await(() -> chooser.dialog != null && chooser.dialog.isShowing());
        assertEquals("Save As", chooser.dialog.getTitle());
        // A folder's name is refused; Save stays off.
        type(chooser.nameField, "Maps");
        assertFalse(chooser.saveAction.isEnabled());
        select(chooser.tree, host.maps);
        // r1 already lives in Maps, so saving under that name asks before overwriting.
        type(chooser.nameField, "r1");
        click(button(chooser.dialog, "Save"));
        assertTrue(answer(JOptionPane.NO_OPTION).startsWith("\"r1\" already exists."));
        // The NO answer left the save dialog open, so Save is pressed again and answered YES.
        click(button(chooser.dialog, "Save"));
        answer(JOptionPane.YES_OPTION);
        await(() -> result.get() == RegionChooser.APPROVE_OPTION);
        // An overwrite selects the existing r1 node.
        assertSame(host.r1, chooser.getSelectedPath().getLastPathComponent());

        AtomicInteger named = show(() -> chooser.showSaveDialog(null));
        await(() -> chooser.dialog != null && chooser.dialog.isShowing());
        select(chooser.tree, host.maps);
        type(chooser.nameField, "r3");
        click(button(chooser.dialog, "Save"));
        await(() -> named.get() == RegionChooser.APPROVE_OPTION);
        // For a new name, the selected path ends in the String "r3" instead of a node, because no
        // node exists yet.
        assertEquals(new TreePath(host.maps.getPath()).pathByAddingChild("r3"), chooser.getSelectedPath());
    }

    @Test
    void addsAFolderAndRenamesThroughTheTree() throws Exception {
        Host host = new Host();
        RegionChooser chooser = new RegionChooser(host);
        AtomicInteger result = show(() -> chooser.showOpenDialog(null));
        await(() -> chooser.dialog != null && chooser.dialog.isShowing());
        select(chooser.tree, host.r2);
        // r2 is a region directly under the root, so the new folder goes into the root, giving it
        // four children, and its name is opened for editing.
        click(button(chooser.dialog, "New Folder"));
        await(() -> host.root.getChildCount() == 4 && chooser.tree.isEditing());
        RegionItemTreeNode added = (RegionItemTreeNode) host.root.getLastChild();
        assertEquals("New Folder 2", added.getName());
        assertSame(added, chooser.tree.getEditingPath().getLastPathComponent());

        // A sibling's name is refused with a warning; the edit stays open.
        rename(chooser.tree, added, "Maps");
        // The warning is answered; the name is not changed and editing goes on.
        assertEquals("\"Maps\" already exists. Please enter a different name.", answer(JOptionPane.OK_OPTION));
        await(() -> chooser.tree.isEditing());
        assertEquals("New Folder 2", added.getName());
        rename(chooser.tree, added, "Genes");
        await(() -> !chooser.tree.isEditing());
        assertEquals("Genes", added.getName());
        // Committing the folder's name saves the tree once and saves no region name.
        assertEquals(List.of("tree"), host.saved);

        select(chooser.tree, host.r2);
        // Renaming a region node renames the IRegion looked up by its key "R2", and saves that
        // name through saveName. The tree is not saved again.
        rename(chooser.tree, host.r2, "r2b");
        await(() -> host.saved.size() == 2);
        assertEquals("r2b", host.regions.get("R2").getName());
        assertEquals(List.of("tree", "r2b"), host.saved);
        click(button(chooser.dialog, "Cancel"));
        await(() -> result.get() == RegionChooser.CANCEL_OPTION);
    }

    @Test
    void savingBesideARegionUnderASiblingsNameAsksFirst() throws Exception {
        Host host = new Host();
        // r3 is added to Maps as a sibling of r1.
        RegionItemTreeNode r3 = new RegionItemTreeNode(Kind.REGION, "r3", "R3");
        r3.setAllowsChildren(false);
        host.maps.add(r3);
        RegionChooser chooser = new RegionChooser(host);
        AtomicInteger result = show(() -> chooser.showSaveDialog(null));
        await(() -> chooser.dialog != null && chooser.dialog.isShowing());
        // With the region r1 selected, the save goes into r1's folder, Maps, so "r3" collides with
        // its sibling and the full prompt is asserted.
        select(chooser.tree, host.r1);
        type(chooser.nameField, "r3");
        click(button(chooser.dialog, "Save"));
        assertEquals("\"r3\" already exists.\nDo you want to overwrite it?", answer(JOptionPane.YES_OPTION));
        await(() -> result.get() == RegionChooser.APPROVE_OPTION);
        // Answering YES selects the existing r3 node.
        assertSame(r3, chooser.getSelectedPath().getLastPathComponent());
    }
}
