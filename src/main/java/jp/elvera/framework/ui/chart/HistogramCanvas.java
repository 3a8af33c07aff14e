/*
 * Paints the correlation histogram. The white plot box holds 200 equal-width bars, scaled so the
 * model's largest count fills the height. Ticks and labels run from -1.0 to 1.0 in steps of 0.2,
 * and shaded bands cover the regions below the lower threshold and above the upper one. Bars and
 * shading need owner.model, but the border, ticks and labels are always drawn. The shading is
 * painted last, so it lies over everything else.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

class HistogramCanvas extends JPanel {
    final CorrelationHistogramPanel owner;

    HistogramCanvas(CorrelationHistogramPanel owner_) {
        super();
        owner = owner_;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        final int BORDER_WIDTH = 5;
        int w = getWidth();
        int h = getHeight();
        // The plot box spans cw by ch from (5, 5) and leaves 20 px to the right and below for tick
        // labels; for example, a 425 by 325 panel gives a 400 by 300 box.
        int cw = w - BORDER_WIDTH - 20;
        int ch = h - BORDER_WIDTH - 20;

        Graphics2D g2d = (Graphics2D) g;

        // clear visual area
        g2d.setColor(Color.white);
        g2d.fillRect(BORDER_WIDTH, BORDER_WIDTH, cw, ch);

        // draw the graph
        if (owner.model != null) {
            g2d.setColor(CorrelationHistogramPanel.barColor);
            // draw bars
            double barWidth = cw / 200.0;
            // With ch 300 and a maximum count of 60, each count is 5 px tall, so the tallest bar
            // fills the box.
            double vRatio = ((double) ch) / owner.model.getMaxCount();
            int[] barData = owner.model.getBarData();

            for (int i = 0; i < 200; i++) {
                double x = BORDER_WIDTH + barWidth * i;
                // Bars grow upward from the bottom of the box at BORDER_WIDTH + ch.
                double y = BORDER_WIDTH + ch - (vRatio * barData[i]);
                g2d.fill(new Rectangle2D.Double(x, y, barWidth, vRatio
                        * barData[i]));
            }
        }

        // draw ticks and labels
        g2d.setColor(Color.black);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setFont(getFont().deriveFont(12f));

        // draw a border
        g.drawRect(BORDER_WIDTH, BORDER_WIDTH, cw, ch);

        // draw inner ticks
        double xRatio = cw / 10.0;

        for (int i = 1; i < 10; i++) {
            g2d.draw(new Line2D.Double(BORDER_WIDTH + xRatio * i, BORDER_WIDTH,
                    BORDER_WIDTH + xRatio * i, BORDER_WIDTH + ch + GAP_FROM_CANVAS));
        }

        // draw x = -1 line
        g2d.draw(new Line2D.Double(BORDER_WIDTH, BORDER_WIDTH + ch,
                BORDER_WIDTH, BORDER_WIDTH + ch + GAP_FROM_CANVAS));

        // draw x = 1 line
        g2d.draw(new Line2D.Double(BORDER_WIDTH + cw, BORDER_WIDTH + ch,
                BORDER_WIDTH + cw, BORDER_WIDTH + ch + GAP_FROM_CANVAS));

        // draw labels
        int ascent = g2d.getFontMetrics().getAscent();
        int charWidth = g2d.getFontMetrics().charWidth('-');

        for (int i = 0; i <= 10; i++) {
            // Label i reads -1.0 + 0.2 * i. It is shifted left by the width of one minus sign and
            // sits one pixel plus the ascent below the tick stubs.
            g2d.drawString(Float.toString((float) (-1.0 + 0.2 * i)), (float) (BORDER_WIDTH
                    + (i * xRatio) - charWidth), (float) (BORDER_WIDTH + ch
                    + GAP_FROM_CANVAS + ascent + 1));
        }

        // draw threshold highlighted areas
        if (owner.model != null) {
            g2d.setColor(CorrelationHistogramPanel.SELECTION_FILL_COLOR);

            // draw < lower threshold
            Float lowerThreshold = owner.model.getLowerThreshold();

            if (lowerThreshold != null) {
                // Maps a threshold t in -1..1 to a width measured from the left edge; with cw 400,
                // t = -0.5 shades 100 px.
                double x = (1.0 + lowerThreshold.floatValue()) * cw / 2.0;
                if (x > cw) {
                    x = cw;
                }

                g2d.fill(new Rectangle2D.Double(BORDER_WIDTH, BORDER_WIDTH, x,
                        ch));
            }

            // draw > upper threshold
            Float upperThreshold = owner.model.getUpperThreshold();

            if (upperThreshold != null) {
                // Measured from the right edge instead; with cw 400, t = 0.6 shades the rightmost
                // 80 px.
                double x = (1.0 - upperThreshold.floatValue()) * cw / 2.0;
                if (x > cw) {
                    x = cw;
                }

                g2d.fill(new Rectangle2D.Double(BORDER_WIDTH + cw - x,
                        BORDER_WIDTH, x, ch));
            }
        }
    }

    private static final int GAP_FROM_CANVAS = 3;
}
