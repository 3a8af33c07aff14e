/*
 * Paints axis bars and a colour bar into off-screen images on the event dispatch thread, then
 * counts or samples pixels to check ticks, labels, gradient colours and that each bar follows
 * changes to its model. It also checks the tick label number format. paint sizes and renders a
 * component, and count tallies exact colour matches in the result.
 */
package jp.elvera.framework.ui.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.RGBColorRange;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.ScaleType;

class AxisBarTest {

    /**
     * The size is set before painting because the component lays out and draws within its current
     * bounds. A new TYPE_INT_ARGB image starts with every pixel at 0, fully transparent, so
     * unpainted pixels never match an opaque colour that count looks for.
     */
    static BufferedImage paint(javax.swing.JComponent c, int w, int h) {
        c.setSize(w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        c.paint(image.getGraphics());
        return image;
    }

    /**
     * Matches the packed ARGB value exactly, so antialiased or blended pixels are not counted; the
     * callers therefore assert lower bounds rather than exact totals.
     */
    static int count(BufferedImage image, int argb) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                n += image.getRGB(x, y) == argb ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    void barsPaintTicksLabelsAndGradientAndFollowTheirModels() throws Exception {
        // invokeAndWait blocks until the block finishes on the event dispatch thread and rethrows
        // its failures wrapped, so a failed assertion inside still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            SignalAxisModel model = new SignalAxisModel(new LinearAxisModel.Builder(Range.between(0f, 100f)).build(),
                    new LogAxisModel.Builder(Range.between(1f, 100f)).build(), false, "");
            AxisBar bar = new AxisBar(model, AxisBar.X_AXIS);
            // The size is read while the title is still the empty string given to the constructor,
            // so the later comparison isolates the effect of setting a title.
            Dimension before = bar.getPreferredSize();
            model.setTitle("score X");
            assertTrue(bar.getPreferredSize().height > before.height, "the title adds a line");
            BufferedImage image = paint(bar, 400, bar.getPreferredSize().height);
            int ticks = model.getMajorTickLocations().length;
            // each major tick is a short vertical line at the top of the bar
            assertTrue(count(image, IChartPanel.MAJOR_LINE_COLOR.getRGB()) >= ticks * 4);
            assertTrue(count(image, bar.getForeground().getRGB()) > 20, "labels and title");

            // The no-argument constructor must still supply a model and a non-zero preferred
            // height.
            AxisBar plain = new AxisBar();
            assertNotNull(plain.getModel());
            assertTrue(plain.getPreferredSize().height > 0);

            RGBColorRange range = new RGBColorRange(0f, Color.RED, 100f, Color.BLUE, ScaleType.LINEAR, 50f,
                    Color.WHITE);
            ColorBar colorBar = new ColorBar(range);
            // With a height of 101, rows 0 to 100 run from the upper value down to the lower one:
            // row 0 is 100 (blue), row 50 is the anchor 50 (white) and row 100 is 0 (red).
            image = paint(colorBar, 20, 101);
            assertEquals(Color.BLUE.getRGB(), image.getRGB(10, 0));
            assertEquals(Color.WHITE.getRGB(), image.getRGB(10, 50));
            // The bottom row is compared against red with a tolerance on the packed value instead
            // of exactly.
            assertTrue(Math.abs(image.getRGB(10, 100) - Color.RED.getRGB()) < 0x050000);
            // The four-argument range has no anchor colour, and the top row must take the new
            // upper colour, green, which shows that setModel replaces the old range.
            colorBar.setModel(new RGBColorRange(0f, Color.BLACK, 1f, Color.GREEN));
            image = paint(colorBar, 20, 101);
            assertEquals(Color.GREEN.getRGB(), image.getRGB(10, 0));
        });
        // tick labels: plain, grouped, and scientific for very small or large values
        assertEquals("0", IChartPanel.DECIMAL_FORMAT.format(0f));
        assertEquals("1,234.5", IChartPanel.DECIMAL_FORMAT.format(1234.5f));
        assertEquals("0.25", IChartPanel.DECIMAL_FORMAT.format(0.25f));
        assertEquals("1.0E-5", IChartPanel.DECIMAL_FORMAT.format(0.00001f));
        assertEquals("1.2346E5", IChartPanel.DECIMAL_FORMAT.format(123456f));
    }

    @Test
    void aBarWithoutModelPaintsNothing() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AxisBar bar = new AxisBar();
            // With the model cleared, painting must leave no pixel in the foreground colour, so no
            // labels or title are drawn.
            bar.setModel(null);
            assertEquals(0, count(paint(bar, 100, 40), bar.getForeground().getRGB()));
        });
    }
}
