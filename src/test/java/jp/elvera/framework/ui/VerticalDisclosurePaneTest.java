/*
 * Checks that VerticalDisclosurePane collapses and expands from a title click or its button,
 * sending collapsing/collapsed and expanding/expanded events in order, refusing a click made
 * during the animation and keeping the button's selected state in step. Also holds the await
 * helper that other UI tests import to poll Swing state.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;

public class VerticalDisclosurePaneTest {

    /**
     * Polls at most 250 times, sleeping 20 ms between misses, so it gives up after about 5 s plus
     * the time spent checking. The condition runs on the event thread, so it may read component
     * state directly; an exception it throws surfaces through invokeAndWait.
     */
    public static void await(BooleanSupplier condition) throws Exception {
        // A one-element array lets the event-thread lambda hand its result back.
        boolean[] done = new boolean[1];
        for (int i = 0; i < 250 && !done[0]; i++) {
            SwingUtilities.invokeAndWait(() -> done[0] = condition.getAsBoolean());
            if (!done[0]) {
                Thread.sleep(20);
            }
        }
        assertTrue(done[0], "condition not reached");
    }

    /**
     * Sends a synthetic single left click at (30, 5) on the header; dispatchEvent delivers it at
     * once, without the event queue, so it belongs on the event thread.
     */
    static void click(VerticalDisclosurePane pane) {
        pane.headerPanel.dispatchEvent(new MouseEvent(pane.headerPanel, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 30, 5, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void collapsesAndExpandsWithEventsAndTitleClick() throws Exception {
        // A thread-safe list, since listeners add to it on the event thread while the test thread
        // compares it.
        List<String> events = new CopyOnWriteArrayList<>();
        VerticalDisclosurePane[] holder = new VerticalDisclosurePane[1];
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            JPanel view = new JPanel();
            view.setPreferredSize(new Dimension(200, 120));
            VerticalDisclosurePane pane = new VerticalDisclosurePane("Title", view);
            pane.addDisclosureListener(new DisclosureListener() {
                public void disclosureExpanding(DisclosureEvent e) { events.add("expanding " + e.getType()); }
                public void disclosureExpanded(DisclosureEvent e) { events.add("expanded " + e.getType()); }
                public void disclosureCollapsing(DisclosureEvent e) { events.add("collapsing " + e.getType()); }
                public void disclosureCollapsed(DisclosureEvent e) { events.add("collapsed " + e.getType()); }
            });
            JPanel column = new JPanel();
            column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
            column.add(pane);
            column.add(new JPanel());
            frame[0] = new JFrame();
            frame[0].add(column);
            // pack sizes the frame from preferred sizes, so the pane's full height includes the
            // 120-pixel body.
            frame[0].pack();
            frame[0].setVisible(true);
            holder[0] = pane;
        });
        VerticalDisclosurePane pane = holder[0];
        try {
            // Taken before collapsing, to compare against once the pane is expanded again.
            int fullHeight = pane.getHeight();
            // A click on the title collapses the body to nothing; the button shows "collapsed".
            SwingUtilities.invokeAndWait(() -> {
                click(pane);
                // A click during the animation is refused and the button keeps showing "collapsed".
                pane.disclosureButton.doClick();
                // Being selected shows the collapsed state; the click made during the animation
                // leaves it so.
                assertTrue(pane.disclosureButton.isSelected());
            });
            // The collapse has ended once both events have arrived and the pane is no taller than
            // its header.
            await(() -> events.size() == 2 && pane.getHeight() == pane.headerPanel.getHeight());
            assertEquals(List.of("collapsing COLLAPSE", "collapsed COLLAPSE"), events);
            SwingUtilities.invokeAndWait(() -> {
                assertFalse(pane.isExpanded());
                assertEquals(0, pane.mainPanel.getHeight());
                assertTrue(pane.disclosureButton.isSelected());
            });

            // The button expands it back to its former size.
            SwingUtilities.invokeAndWait(() -> pane.disclosureButton.doClick());
            // At least fullHeight, since the layout may give the expanded pane more room than
            // before.
            await(() -> events.size() == 4 && pane.getHeight() >= fullHeight);
            assertEquals(List.of("expanding EXPAND", "expanded EXPAND"), events.subList(2, 4));
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(pane.isExpanded());
                assertFalse(pane.disclosureButton.isSelected());
                // A title that is not clickable leaves the pane as it is.
                pane.setTitleClickable(false);
                click(pane);
                assertTrue(pane.isExpanded());
            });
        } finally {
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
    }

    @Test
    void expandOnAnExpandedPaneLeavesItAsItIs() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            VerticalDisclosurePane pane = new VerticalDisclosurePane("Title", new JPanel());
            // A new pane is already expanded; only isExpanded is checked afterwards, with no frame
            // or listeners.
            pane.expand();
            assertTrue(pane.isExpanded());
        });
    }
}
