/*
 * Checks that SetByRegionFolderWindow enables Set only for folders, and that after Set it reports
 * the regions held directly in the chosen folder, while an empty folder or Cancel leaves it unset.
 * RegionChooserTest's host is installed as the platform's region tree, then fresh windows are
 * opened one after another with open and closed by their buttons.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.RegionChooserTest.button;
import static jp.elvera.framework.ui.RegionChooserTest.click;
import static jp.elvera.framework.ui.RegionChooserTest.select;
import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.SwingUtilities;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.RegionItemTreeNode;

import org.junit.jupiter.api.Test;

class SetByRegionFolderWindowTest {

    /**
     * Builds the window on the event thread, then queues setVisible with invokeLater so that open
     * need not wait for that call to return; await then polls until the window is showing.
     */
    static SetByRegionFolderWindow open() throws Exception {
        // A one-element array lets the lambda hand the new window back.
        SetByRegionFolderWindow[] window = new SetByRegionFolderWindow[1];
        SwingUtilities.invokeAndWait(() -> window[0] = new SetByRegionFolderWindow(null));
        SwingUtilities.invokeLater(() -> window[0].setVisible(true));
        await(() -> window[0].isShowing());
        return window[0];
    }

    @Test
    void setLoadsTheRegionsOfTheChosenFolder() throws Exception {
        RegionChooserTest.Host host = new RegionChooserTest.Host();
        // The region manager comes from the platform-wide instance, so this tree stays in place
        // for every window opened later in the test.
        SubioPlatform.getInstance().getRegionManager().setRegionTree(host);
        SetByRegionFolderWindow window = open();
        select(window.tree, host.r2);
        // Selecting the region r2 disables Set; selecting the folder maps enables it.
        assertFalse(window.setButton.isEnabled());
        select(window.tree, host.maps);
        assertTrue(window.setButton.isEnabled());
        click(button(window, "Set"));
        await(() -> !window.isShowing());
        assertTrue(window.isSet());
        // Set closes the window, and the list holds R1, the one region in maps.
        assertEquals(List.of(host.regions.get("R1")), window.getRegionList());

        // The root holds one region beside its folders; an empty folder sets nothing.
        SetByRegionFolderWindow root = open();
        click(button(root, "Set"));
        await(() -> !root.isShowing());
        // With nothing picked, Set uses the root and returns only R2, the region held directly in
        // it, not those in its folders.
        assertEquals(List.of(host.regions.get("R2")), root.getRegionList());
        SetByRegionFolderWindow empty = open();
        // The cast is needed because getLastChild returns a TreeNode.
        select(empty.tree, (RegionItemTreeNode) host.root.getLastChild());
        click(button(empty, "Set"));
        await(() -> !empty.isShowing());
        // Set still closes the window, but an empty folder leaves isSet false.
        assertFalse(empty.isSet());
        SetByRegionFolderWindow cancelled = open();
        click(button(cancelled, "Cancel"));
        await(() -> !cancelled.isShowing());
        assertFalse(cancelled.isSet());
    }
}
