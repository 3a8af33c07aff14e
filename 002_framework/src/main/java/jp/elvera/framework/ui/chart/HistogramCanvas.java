/*
 * Paints a 200-bar histogram over a fixed -1 to 1 axis inside a white plot area. It draws a black
 * frame, ticks and labels every 0.2, and then shades the regions below the lower threshold and
 * above the upper threshold. All data and thresholds are read from the owning panel's model on
 * every paint. When that model is null, only the empty frame and axis are drawn.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import javax.swing.JPanel;

@SuppressWarnings("serial")
class HistogramCanvas extends JPanel {
    final CorrelationHistogramPanel panel;

    HistogramCanvas(CorrelationHistogramPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /**
     * Length in pixels of each tick mark below the frame's bottom edge.
     */
    private static final int tickLength = 3;

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int maxWidth = this.getWidth();
        int maxHeight = this.getHeight();
        final int vgap = 20;
        final int hgap = 20;
        final int margin = 5;

        // The plot area starts at margin on the top and left and leaves 20 px on the right and
        // bottom for labels; e.g. a 300 x 200 component gives a 275 x 175 area.
        int width = maxWidth - margin - vgap;
        int height = maxHeight - margin - hgap;

        Graphics2D g2 = (Graphics2D) g;

        g2.setColor(Color.white);
        g2.fillRect(margin, margin, width, height);

        if (this.panel.model != null) {
            // ヒストグラムを描画

            g2.setColor(CorrelationHistogramPanel.BAR_COLOR);
            // Each of the 200 bars gets an equal share of the width; e.g. a width of 400 gives 2
            // px bars.
            double recwidth = (double) width
                    / 200;
            // Vertical scale chosen so the bin equal to getMaxCount reaches the full plot height.
            double recheight = (double) height
                    / this.panel.model.getMaxCount();
            int[] data = this.panel.model.getBarData();
            // Reads data[0] to data[199]. Each bar grows upward from the bottom edge at margin +
            // height.
            for (int i = 0; i < 200; i++) {
                g2.fill(new Rectangle2D.Double(margin + recwidth * i, margin
                        + height - recheight * data[i], recwidth, recheight
                        * data[i]));
            }
        }

        // ヒストグラムの枠を描画
        g2.setColor(Color.black);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Font font = this.getFont();
        g2.setFont(font.deriveFont(12f));

        g.drawRect(margin, margin, width, height);

        // Draw x-axis ticks and values
        double div = (double) width
                / 10;
        // Interior lines run the full height plus the tick length. The two ends only get the short
        // tick below, because the frame already draws their vertical edges.
        for (int i = 1; i < 10; i++) {
            g2.draw(new Line2D.Double(margin + div * i, margin, margin + div
                    * i, margin + height + tickLength));
        }
        g2.draw(new Line2D.Double(margin, margin + height, margin, margin
                + height + tickLength));

        g2.draw(new Line2D.Double(margin + width, margin + height, margin
                + width, margin + height + tickLength));
        FontMetrics fm = g2.getFontMetrics();
        int ascent = fm.getAscent();
        // Each label is shifted left by the width of '-' so its text starts roughly under its
        // tick.
        int digitw = fm.charWidth('-');
        for (int i = 0; i <= 10; i += 1) {
            // The float cast keeps labels short; e.g. for i = 3 the double sum lies just off -0.4
            // but prints as -0.4.
            String str = Float.toString((float) (-1.0 + 0.2 * i));
            g2.drawString(str, (float) (margin + div * i - digitw), margin
                    + height + tickLength + ascent + 1);
        }

        // The selection is drawn after the bars and frame, so it covers them.
        if (this.panel.model != null) {
            // ヒストグラム上の選択範囲を描画
            g2.setColor(CorrelationHistogramPanel.SELECTION_FILL_COLOR);
            Float lower = this.panel.model.getLowerThreshold();
            if (lower != null) {
                // Maps a threshold t in -1..1 to the shaded width from the left edge, (1 + t) *
                // width / 2; e.g. t = -0.5 with width 400 shades 100 px. Values above 1 are
                // clamped to the full width.
                double recwidth = (1.0 + lower) * width / 2;
                if (recwidth > width) {
                    recwidth = width;
                }
                g2.fill(new Rectangle2D.Double(margin, margin, recwidth, height));
            }
            Float upper = this.panel.model.getUpperThreshold();
            if (upper != null) {
                // Mirrors the lower case from the right edge with (1 - t) * width / 2; e.g. t =
                // 0.5 with width 400 shades the rightmost 100 px.
                double recwidth = (1.0 - upper) * width / 2;
                if (recwidth > width) {
                    recwidth = width;
                }
                g2.fill(new Rectangle2D.Double(margin + width - recwidth,
                        margin, recwidth, height));
            }
        }
    }
}
