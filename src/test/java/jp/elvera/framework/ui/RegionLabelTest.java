/*
 * Makes real mouse drags with java.awt.Robot between a draggable JTree and RegionLabels shown in a
 * frame, so it needs a display. Dropping a region node fills a label and fires its region
 * property, and a folder node is refused. Dragging from one label to another moves the region and
 * empties the first label. Clearing a label shows its placeholder again. RegionChooserTest.Host's
 * tree is installed in the platform's region manager before the labels are built.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.ui.dnd.DnDUtils;

import org.junit.jupiter.api.Test;

class RegionLabelTest {

    /** Shows the components side by side in a frame at the screen's top left. */
    static JFrame frame(Component... components) throws Exception {
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame();
            // One row with a column per component; the frame is 200 pixels wide per component.
            frame[0].getContentPane().setLayout(new GridLayout(1, components.length));
            for (Component c : components) {
                frame[0].getContentPane().add(c);
            }
            frame[0].setBounds(0, 0, 200 * components.length, 400);
            frame[0].setVisible(true);
        });
        await(() -> frame[0].isShowing());
        // Waiting for the frame to show and then for the event queue to go idle lets layout settle
        // before screen points are computed.
        new Robot().waitForIdle();
        return frame[0];
    }

    /** Drags with the mouse from a point of one component to the middle of another. */
    static void drag(Component from, Point start, Component to) throws Exception {
        // The point is copied because convertPointToScreen changes its argument in place.
        Point a = new Point(start);
        SwingUtilities.convertPointToScreen(a, from);
        // Only the width and height are used, giving the centre in the target's own coordinates.
        Rectangle r = to.getBounds();
        Point b = new Point(r.width / 2, r.height / 2);
        SwingUtilities.convertPointToScreen(b, to);
        Robot robot = new Robot();
        // The button is held through ten moves, 30 ms apart, so the drag gesture sees a run of
        // motion events instead of a single jump.
        robot.setAutoDelay(30);
        robot.mouseMove(a.x, a.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            // Integer steps across the distance; at i equal to 10 the mouse is exactly on the
            // target point.
            robot.mouseMove(a.x + (b.x - a.x) * i / 10, a.y + (b.y - a.y) * i / 10);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    /** The middle of a tree row. */
    static Point row(JTree tree, int row) {
        // getRowBounds counts only rows shown in the tree and gives null for a row that does not
        // exist.
        Rectangle r = tree.getRowBounds(row);
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    @Test
    void regionsAreDroppedInDraggedOutAndCleared() throws Exception {
        FrameworkComponentUtilities.installDefaults();
        RegionChooserTest.Host host = new RegionChooserTest.Host();
        SubioPlatform.getInstance().getRegionManager().setRegionTree(host);
        IRegion r1 = host.regions.get("R1");
        IRegion r2 = host.regions.get("R2");
        JTree tree = DnDUtils.draggableTree(new JTree(host.root));
        RegionLabel empty = new RegionLabel();
        empty.setPlaceholder("Drop a Region List.");
        RegionLabel held = new RegionLabel(r1);
        List<PropertyChangeEvent> events = new ArrayList<>();
        empty.addPropertyChangeListener(RegionLabel.REGION_PROPERTY, events::add);
        frame(tree, empty, held);

        // A region node of the tree (row 2 is r2, a valued region) is dropped in.
        drag(tree, row(tree, 2), empty);
        await(() -> empty.getRegion() == r2);
        assertEquals("r2", empty.getText());
        assertSame(UIManager.getIcon("subio.valuedRegionIcon"), empty.getIcon());
        // A folder node is refused.
        drag(tree, row(tree, 1), empty);
        // No polling is needed: drag already waited for idle, and a refused drop must leave r2 in
        // place.
        assertSame(r2, empty.getRegion());
        // A region dragged from one label to another leaves the first one.
        drag(held, new Point(10, 10), empty);
        await(() -> empty.getRegion() == r1 && held.getRegion() == null);
        assertEquals("r1", empty.getText());
        assertNull(held.getIcon());
        // The refused folder drop fired nothing, and the region leaving held fires on held, not on
        // empty, so exactly two events arrive.
        assertEquals(List.of(r2, r1), events.stream().map(PropertyChangeEvent::getNewValue).toList());

        // Clearing happens after the events were checked, so its event does not change the list
        // asserted above.
        SwingUtilities.invokeAndWait(() -> empty.setRegion(null));
        assertEquals("Drop a Region List.", empty.getText());
        assertNull(empty.getIcon());
    }
}
