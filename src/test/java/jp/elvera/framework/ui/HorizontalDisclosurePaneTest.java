/*
 * Tests a HorizontalDisclosurePane inside a HorizontalDisclosureOverlay: each click on the pane's
 * button animates it to its collapsed width or back, ending with one expanded or collapsed event.
 * While collapsing, the overlay must paint a snapshot of the content instead of the live
 * component, which the test shows by turning the live content blue after the snapshot and finding
 * red in the painted overlay. One-element arrays and an AtomicInteger carry values out of
 * event-thread lambdas, and await from VerticalDisclosurePaneTest polls until each animation has
 * finished.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;

class HorizontalDisclosurePaneTest {

    static Image image(String key) {
        // UIManager.getIcon returns null for a key with no value, so installDefaults has to run
        // before this is called.
        return ((ImageIcon) UIManager.getIcon(key)).getImage();
    }

    /** Colour of the overlay at (5, 5), inside the content. */
    static int contentPixel(HorizontalDisclosureOverlay overlay) {
        // The whole overlay is painted into an off-screen RGB image; the mask drops the top byte
        // that getRGB sets, so pure red compares as 0xFF0000.
        BufferedImage shot = new BufferedImage(overlay.getWidth(), overlay.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = shot.getGraphics();
        overlay.paint(g);
        g.dispose();
        return shot.getRGB(5, 5) & 0xFFFFFF;
    }

    @Test
    void togglesToCollapsedWidthAndBackWhileOverlayPaintsSnapshot() throws Exception {
        HorizontalDisclosurePane[] pane = new HorizontalDisclosurePane[1];
        HorizontalDisclosureOverlay[] overlay = new HorizontalDisclosureOverlay[1];
        JPanel content = new JPanel();
        JFrame frame = new JFrame();
        AtomicInteger ends = new AtomicInteger();
        // Holds the overlay pixel sampled during the collapse, or -1 if view painting was still
        // enabled at that moment and no snapshot was in use.
        int[] duringAnimation = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            // Installs the icons read below through image.
            FrameworkComponentUtilities.installDefaults();
            JPanel view = new JPanel();
            // The 150-pixel preferred width of the view sets the pane's expanded width.
            view.setPreferredSize(new Dimension(150, 100));
            pane[0] = new HorizontalDisclosurePane(image(FrameworkComponentUtilities.KEY_SELECT_COLUMNS_OPENED_ICON),
                    image(FrameworkComponentUtilities.KEY_SELECT_COLUMNS_CLOSED_ICON),
                    image(FrameworkComponentUtilities.KEY_SELECT_COLUMNS_TAB_TRACK_ICON), Color.WHITE, view);
            content.setBackground(Color.RED);
            content.setPreferredSize(new Dimension(400, 200));
            overlay[0] = new HorizontalDisclosureOverlay(content, pane[0]);
            pane[0].addDisclosureListener(new DisclosureListener() {
                public void disclosureExpanding(DisclosureEvent e) { }
                public void disclosureExpanded(DisclosureEvent e) { ends.incrementAndGet(); }
                public void disclosureCollapsing(DisclosureEvent e) {
                    // Once the overlay has taken its snapshot, the live content turns blue and
                    // the painted one stays red.
                    SwingUtilities.invokeLater(() -> {
                        content.setBackground(Color.BLUE);
                        duringAnimation[0] = pane[0].viewPaintingEnabled ? -1 : contentPixel(overlay[0]);
                    });
                }
                public void disclosureCollapsed(DisclosureEvent e) { ends.incrementAndGet(); }
            });
            frame.add(overlay[0]);
            frame.pack();
            frame.setVisible(true);
        });
        try {
            // Read on the test thread after invokeAndWait has returned, so the layout from pack is
            // already in place.
            int expandedWidth = pane[0].getWidth();
            int collapsedWidth = pane[0].getCollapsedWidth();
            assertTrue(expandedWidth > collapsedWidth);

            SwingUtilities.invokeAndWait(pane[0].button::doClick);
            // Both the end count and the width are awaited, since the collapsed event alone does
            // not prove the width has settled.
            await(() -> ends.get() == 1 && pane[0].getWidth() == collapsedWidth);
            // Red here shows the overlay painted its snapshot while the live content was already
            // blue; -1 would mean view painting was never turned off.
            assertEquals(0xFF0000, duringAnimation[0]);
            SwingUtilities.invokeAndWait(() -> {
                assertFalse(pane[0].isExpanded());
                assertTrue(pane[0].viewPaintingEnabled);
                // Once collapsed, view painting is on again and the overlay paints the live blue
                // content.
                assertEquals(0x0000FF, contentPixel(overlay[0]));
            });

            SwingUtilities.invokeAndWait(pane[0].button::doClick);
            // The second click expands the pane again, raising the end count to 2 and restoring
            // the width measured before.
            await(() -> ends.get() == 2 && pane[0].getWidth() == expandedWidth);
            assertTrue(pane[0].isExpanded());
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
