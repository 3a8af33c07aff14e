/*
 * Paints a two-bin histogram cell into a 40 by 20 image and samples single pixels to check bar
 * heights and the color of the selected part of each bar.
 */
package jp.elvera.framework.filter.histogram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class HistogramRendererTest {

    @Test
    void paintsBarsAndSelectedCounts() {
        final Component cell = new HistogramRenderer().getTableCellRendererComponent(new JTable(),
                new HistogramData(new int[] {1, 2}, new int[] {1, 0}), false, false, 0, 0);
        // At width 40 each bin is 20 px wide, so x 10 falls in bin 0 and x 30 in bin 1.
        cell.setSize(40, 20);
        final BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        cell.paint(g);
        g.dispose();
        // Bin 0 (count 1 of max 2, all selected) fills the lower half in black; bin 1 is full height.
        assertEquals(Color.WHITE.getRGB(), image.getRGB(10, 2));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(10, 17));
        // Bin 1 reaches the top row and has no selected count, so it shows the plain bar color
        // rather than black.
        assertEquals(new Color(140, 145, 230).getRGB(), image.getRGB(30, 2));
    }
}
