/*
 * Exercises the shared mouse and keyboard handling of the pathway detail view through a small
 * subclass with three fixed element rectangles. The series and platform are dynamic proxies that
 * answer only the selection model, the platform and the gene name map, and return null for
 * everything else. Events are dispatched straight to the view on the event thread. The checks read
 * the selection model, the painted selection rectangle, tooltips, cursors, the drag mode and the
 * shared ViewRangeModel.
 */
package jp.elvera.framework.ui.pathway;

import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static jp.elvera.framework.ui.pathway.SummaryViewTest.mouse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.ISeries;

class AbstractDetailViewTest {

    /** The host's part: a view over a series that draws three elements at fixed places. */
    static class HostDetailView extends AbstractDetailView {
        /**
         * Insertion order matters: m2 (50..70) and m3 (55..75) overlap over x 55..70 and y 15..30,
         * and the tooltip expects the first of them, m2.
         */
        final Map<String, Rectangle> rects = new LinkedHashMap<>();

        HostDetailView(ISeries series, ViewRangeModel range) {
            super(series, range);
            rects.put("m1", new Rectangle(10, 10, 20, 20));
            rects.put("m2", new Rectangle(50, 10, 20, 20));
            rects.put("m3", new Rectangle(55, 15, 20, 20));
        }

        /**
         * Returns the live map, so the view's hit tests see these rectangles directly.
         */
        @Override
        public Map<String, Rectangle> getDrawnElementRects() {
            return rects;
        }
    }

    static void click(HostDetailView v, int x, int y, int count, int mods) {
        // dispatchEvent processes the event synchronously, so these helpers are called on the
        // event thread and their effects can be asserted right afterwards.
        v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), mods, x, y, count,
                false, MouseEvent.BUTTON1));
    }

    static void key(HostDetailView v, int id, int code) {
        // KeyEvent.CHAR_UNDEFINED fits pressed and released events, which carry key codes rather
        // than characters.
        v.dispatchEvent(new KeyEvent(v, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    void selectsActivatesPansAndShowsGeneNames() throws Exception {
        MeasurementSelectionModel selection = new MeasurementSelectionModel(new String[]{"m1", "m2", "m3"});
        IPlatform platform = (IPlatform) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPlatform.class}, (p, m, a) -> "getGeneNameMap".equals(m.getName())
                        ? Map.of("m1", "GeneA", "m2", "GeneB", "m3", "GeneC") : null);
        ISeries series = (ISeries) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISeries.class}, (p, m, a) -> switch (m.getName()) {
                    case "getMeasurementSelectionModel" -> selection;
                    case "getPlatform" -> platform;
                    default -> null;
                });
        ViewRangeModel range = new ViewRangeModel();
        HostDetailView[] holder = new HostDetailView[1];
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            // A 400×200 range shown in a 200×100 view means one view pixel covers two stage units,
            // which the pan numbers below rely on.
            range.setStage(new Dimension(1000, 1000));
            range.setRange(new Rectangle(0, 0, 400, 200));
            holder[0] = new HostDetailView(series, range);
            holder[0].setPreferredSize(new Dimension(200, 100));
            frame[0] = new JFrame();
            frame[0].add(holder[0]);
            frame[0].pack();
            frame[0].setVisible(true);
        });
        HostDetailView view = holder[0];
        try {
            // A click selects after the double-click delay; Shift adds; a rectangle with the
            // shortcut key inverts the hits.
            SwingUtilities.invokeAndWait(() -> click(view, 15, 15, 1, 0));
            // The selection is awaited rather than asserted because a single click takes effect
            // only after the double-click delay.
            await(() -> Set.copyOf(selection.getSelection()).equals(Set.of("m1")));
            SwingUtilities.invokeAndWait(() -> click(view, 52, 12, 1, InputEvent.SHIFT_DOWN_MASK));
            await(() -> Set.copyOf(selection.getSelection()).equals(Set.of("m1", "m2")));
            SwingUtilities.invokeAndWait(() -> {
                mouse(view, MouseEvent.MOUSE_PRESSED, 5, 5, 0);
                // The rectangle runs from (5, 5) to (80, 40) and covers all three elements. With
                // the shortcut key each hit is inverted, so {m1, m2} becomes {m3}.
                mouse(view, MouseEvent.MOUSE_DRAGGED, 80, 40, InputEvent.CTRL_DOWN_MASK);
                assertEquals(new Rectangle(5, 5, 75, 35), view.selectionRect);
                BufferedImage shot = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = shot.createGraphics();
                view.paint(g);
                g.dispose();
                // (100, 80) lies outside the rectangle and keeps the image's initial black, while
                // (5, 20) lies on its left edge.
                assertEquals(0xFF000000, shot.getRGB(100, 80));
                assertTrue(shot.getRGB(5, 20) != 0xFF000000, "selection rectangle painted");
                mouse(view, MouseEvent.MOUSE_RELEASED, 80, 40, InputEvent.CTRL_DOWN_MASK);
                assertEquals(Set.of("m3"), Set.copyOf(selection.getSelection()));
                assertNull(view.selectionRect);

                // A double click toggles the active measurement.
                click(view, 15, 15, 1, 0);
                // The click-count-1 event followed by a count-2 event at m1 forms a double click,
                // which activates m1; the next double click clears it.
                click(view, 15, 15, 2, 0);
                assertEquals("m1", selection.getActiveMeasurementID());
                click(view, 15, 15, 2, 0);
                assertNull(selection.getActiveMeasurementID());

                // Gene names as tooltips; overlapping elements give the first name and the count.
                mouse(view, MouseEvent.MOUSE_MOVED, 15, 15, 0);
                assertEquals("GeneA", view.getToolTipText());
                // (60, 20) is inside both m2 and m3, which gives the first name and a count of 2.
                mouse(view, MouseEvent.MOUSE_MOVED, 60, 20, 0);
                assertEquals("GeneB (2 elements)", view.getToolTipText());
                // (150, 90) lies outside every rectangle, so there is no tooltip.
                mouse(view, MouseEvent.MOUSE_MOVED, 150, 90, 0);
                assertNull(view.getToolTipText());

                // Space enters pan mode; a 10 px drag left moves the range 20 stage units right.
                key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE);
                assertSame(AbstractDetailView.GRAB_CURSOR, view.getCursor());
                mouse(view, MouseEvent.MOUSE_PRESSED, 100, 50, 0);
                // The drag moves 10 px left, which at 2 stage units per pixel moves the range x
                // from 0 to 20, against the drag.
                mouse(view, MouseEvent.MOUSE_DRAGGED, 90, 50, 0);
                assertSame(AbstractDetailView.GRABBING_CURSOR, view.getCursor());
                mouse(view, MouseEvent.MOUSE_RELEASED, 90, 50, 0);
                key(view, KeyEvent.KEY_RELEASED, KeyEvent.VK_SPACE);
                assertEquals(new Rectangle(20, 0, 400, 200), range.getRange());
                // Releasing Space restores the normal selection drag mode.
                assertEquals(AbstractDetailView.DragMode.SELECT, view.dragMode);

                // An arrow key pans 40 px (80 stage units) per step while held.
                key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
            });
            // The pending single click of the double click never selects.
            assertEquals(Set.of("m3"), Set.copyOf(selection.getSelection()));
            // A range x of at least 180 means two or more 80-unit steps from 20 have run while the
            // key was held.
            await(() -> range.getRange().x >= 180);
            SwingUtilities.invokeAndWait(() -> key(view, KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT));
            Rectangle panned = range.getRange();
            // Each step is whole, so x stays on 20, 100, 180 and so on, and the vertical position
            // never changes.
            assertEquals(0, (panned.x - 20) % 80);
            assertEquals(0, panned.y);
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
