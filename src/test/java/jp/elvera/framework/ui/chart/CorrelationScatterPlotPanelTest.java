/*
 * Shows a CorrelationScatterPlotPanel in a frame before each test, with the ChartHost dataset and
 * selection and a configuration preset for the vertical axis. The tests render the plot panel into
 * images and sample pixels at the group locations the panel records. They check the disc colours,
 * the correlation label and the arrows. They also check click, shift-click and shortcut-rectangle
 * selection through the shared selection model, and that axis settings read from and save to the
 * configuration.
 */
package jp.elvera.framework.ui.chart;

import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static jp.elvera.framework.ui.LookupWizardTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.elvera.framework.event.SampleGroupSelectionListener;
import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.model.ISampleGroup;

class CorrelationScatterPlotPanelTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh host and an empty
     * configuration.
     */
    final ChartHost host = new ChartHost();
    final PropertiesConfiguration config = new PropertiesConfiguration();
    CorrelationScatterPlotPanel panel;
    JFrame frame;

    @BeforeEach
    void showPlot() throws Exception {
        // These keys under the panel's "chart" prefix preset the vertical axis with isMaxUsed
        // false and a scope of 0 to 2; the panel constructor reads them.
        config.setProperty("chart.verticalAxisModel.linear.maxUsed", false);
        config.setProperty("chart.verticalAxisModel.linear.scopeMin", 0f);
        config.setProperty("chart.verticalAxisModel.linear.scopeMax", 2f);
        SwingUtilities.invokeAndWait(() -> {
            panel = new CorrelationScatterPlotPanel("chart", config);
            frame = new JFrame();
            frame.add(panel);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        // The wait lets the plot panel lay out first, because render builds an image of the
        // panel's size and BufferedImage rejects a width of 0.
        await(() -> panel.plotPanel.isShowing() && panel.plotPanel.getWidth() > 0);
        SwingUtilities.invokeAndWait(() -> {
            render(); // a paint before any data draws an empty plot
            // The dataset and groups come first, then the axis ranges, then the selection whose
            // scores place the four groups.
            panel.setDatasetAndSampleGroups(host.dataset, host.dataset.getSampleGroups());
            panel.setHorizontalRange(Range.between(0f, 1f), 0.01f);
            panel.setVerticalRange(Range.between(0f, 1f), 0.01f);
            panel.selectionChanged(host.selection);
        });
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            panel.dispose();
            frame.dispose();
        });
    }

    BufferedImage render() {
        // The cached image is cleared so the paint reflects the current state, not an earlier
        // render.
        panel.plotPanel.invalidateImageCache();
        BufferedImage image = new BufferedImage(panel.plotPanel.getWidth(), panel.plotPanel.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        panel.plotPanel.paint(image.getGraphics());
        return image;
    }

    /**
     * Reads the pixel four pixels right of the group's rounded location, where the tests expect
     * that group's disc colour, or white when the group has no disc.
     */
    Color colorBeside(BufferedImage image, ISampleGroup group) {
        Point2D.Float p = panel.locationMap.get(group);
        return new Color(image.getRGB(Math.round(p.x) + 4, Math.round(p.y)));
    }

    /**
     * Only the lowest byte, the blue channel, is tested, so pure red or green pixels also count as
     * dark. Callers therefore sample only the top-left region where the correlation label is
     * drawn.
     */
    int darkPixels(BufferedImage image, int width, int height) {
        int count = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                count += (image.getRGB(x, y) & 0xff) < 60 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    void plotsGroupsColouredByParameterWithCorrelationAndArrows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            BufferedImage image = render();
            assertEquals(Set.of(host.a, host.b, host.c, host.d), panel.locationMap.keySet());
            Point2D.Float a = panel.locationMap.get(host.a);
            Point2D.Float b = panel.locationMap.get(host.b);
            // Screen y grows downward, so B's higher vertical score gives it the smaller y.
            assertTrue(a.x < b.x && a.y > b.y, "B lies right of and above A");
            assertEquals(ChartHost.RED, colorBeside(image, host.a));
            assertEquals(ChartHost.BLUE, colorBeside(image, host.b));
            assertEquals(ChartHost.GREEN, colorBeside(image, host.c));
            assertEquals(Color.WHITE, colorBeside(image, host.d), "D has no dose, so no disc");
            assertTrue(darkPixels(image, 80, 14) > 10, "r = 0.123 is shown");
            // The first check box in the control panel hides the correlation label, which leaves
            // the top-left region free of dark pixels.
            find(panel.controlPanel, JCheckBox.class).get(0).doClick();
            assertEquals(0, darkPixels(render(), 80, 14));

            // The first toggle button turns on arrows. Rows above 15 are skipped because the label
            // was shown in image but hidden in arrows, and counting those rows would inflate the
            // change count.
            find(panel, JToggleButton.class).get(0).doClick();
            BufferedImage arrows = render();
            int changed = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    changed += image.getRGB(x, y) != arrows.getRGB(x, y) && y > 14 ? 1 : 0;
                }
            }
            assertTrue(changed > 50, "arrows A to B and B to C");
            // C ends its block and D is alone in its own, so nothing joins them.
            Point2D.Float c = panel.locationMap.get(host.c);
            Point2D.Float d = panel.locationMap.get(host.d);
            // The pixel a quarter of the way from D to C would lie on any arrow joining them, so
            // an unchanged pixel shows there is no such arrow.
            int x = Math.round(d.x + (c.x - d.x) / 4), y = Math.round(d.y + (c.y - d.y) / 4);
            assertEquals(image.getRGB(x, y), arrows.getRGB(x, y));
        });
    }

    @Test
    void selectsByClickAndRectangleAndSharesTheSelection() throws Exception {
        // A thread-safe list is used because listener calls can come from the test thread, through
        // the select call, as well as from the event dispatch thread.
        List<Set<Object>> heard = new CopyOnWriteArrayList<>();
        SampleGroupSelectionListener listener = model -> heard.add(new HashSet<>(model.getSelectList()));
        SampleGroupSelectionModel.INSTANCE.addListener(listener);
        try {
            SwingUtilities.invokeAndWait(() -> {
                render();
                // A plain click replaces the selection with A, and a shift-click adds B.
                click(host.a, 0);
                assertEquals(Set.of("A"), heard.get(heard.size() - 1));
                click(host.b, InputEvent.SHIFT_DOWN_MASK);
                assertEquals(Set.of("A", "B"), heard.get(heard.size() - 1));
                // A rectangle around B and C with the shortcut key inverts both.
                Point b = toPanel(host.b);
                Point c = toPanel(host.c);
                // Uses the platform's menu shortcut modifier. The drag runs from 15 pixels above
                // and left of B to 15 pixels below and right of C, so it encloses both but not A.
                // It inverts B and C, which turns A, B into A, C.
                int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
                mouse(MouseEvent.MOUSE_PRESSED, new Point(b.x - 15, b.y - 15), mask);
                mouse(MouseEvent.MOUSE_DRAGGED, new Point(c.x, c.y), mask);
                mouse(MouseEvent.MOUSE_RELEASED, new Point(c.x + 15, c.y + 15), mask);
                assertEquals(Set.of("A", "C"), heard.get(heard.size() - 1));
                assertEquals(Set.of(host.a, host.c), panel.selectedSampleGroupSet);
            });
            // The selection is made through the shared model from the test thread. The following
            // invokeAndWait runs after any update already queued on the event dispatch thread.
            SampleGroupSelectionModel.INSTANCE.select(Set.of("D"));
            SwingUtilities.invokeAndWait(() -> assertEquals(Set.of(host.d), panel.selectedSampleGroupSet));
        } finally {
            // The listener is removed from the shared singleton even when an assertion fails, so
            // later tests do not see it.
            SampleGroupSelectionModel.INSTANCE.removeListener(listener);
        }
    }

    @Test
    void readsAndSavesAxisSettingsInItsConfiguration() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // These values come from the configuration set in showPlot. In the control panel's
            // text fields, index 0 shows "max" and index 2 shows the preset vertical maximum 2.
            assertFalse(panel.getVerticalAxisModel().isMaxUsed());
            assertEquals(2f, panel.getVerticalAxisModel().getScopeMax());
            List<JTextField> fields = find(panel.controlPanel, JTextField.class);
            assertEquals("max", fields.get(0).getText());
            assertEquals("2", fields.get(2).getText());
            fields.get(0).setText("0.9");
            // Enter applies 0.9 as the horizontal maximum and writes maxUsed and scopeMax under
            // chart.horizontalAxisModel.linear, and a second panel built from the same
            // configuration reads them back.
            fields.get(0).postActionEvent();
            assertEquals(0.9f, panel.getHorizontalAxisModel().getScopeMax());
            assertFalse(config.getBoolean("chart.horizontalAxisModel.linear.maxUsed"));
            assertEquals(0.9f, config.getFloat("chart.horizontalAxisModel.linear.scopeMax"));
            CorrelationScatterPlotPanel reread = new CorrelationScatterPlotPanel("chart", config);
            assertFalse(reread.getHorizontalAxisModel().isMaxUsed());
            assertEquals(0.9f, reread.getHorizontalAxisModel().getScopeMax());
            reread.dispose();
        });
    }

    Point toPanel(ISampleGroup group) {
        Point2D.Float p = panel.locationMap.get(group);
        // Locations are kept in plot-panel coordinates, but the events are dispatched to the outer
        // panel, so the point is converted between the two.
        return SwingUtilities.convertPoint(panel.plotPanel, Math.round(p.x), Math.round(p.y), panel);
    }

    void click(ISampleGroup group, int modifiers) {
        mouse(MouseEvent.MOUSE_PRESSED, toPanel(group), modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, toPanel(group), modifiers);
    }

    void mouse(int id, Point p, int modifiers) {
        // Press and drag events carry the button-1 down mask and release events do not, as with
        // real mouse input. Each event has a click count of 1 and is not a popup trigger.
        int buttonDown = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), modifiers | buttonDown, p.x, p.y,
                1, false, MouseEvent.BUTTON1));
    }
}
