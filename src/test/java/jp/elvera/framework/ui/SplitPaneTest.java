/*
 * Checks SplitPane's defaults and its textured divider: a vertical split of the two components
 * with a 16-pixel divider drawn by TexturedSplitPaneUI, whose divider paints the track icon held
 * in UIManager and switches icons with the orientation. Solid 4x4 tiles in two colors are
 * installed as the icons, the divider is painted into an image and single pixels are sampled to
 * tell which icon was drawn and where.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.junit.jupiter.api.Test;

class SplitPaneTest {

    @Test
    void verticalSplitWithTexturedDivider() throws Exception {
        // The icons are put before the pane is built; UIManager entries stay set for any later
        // test in the same JVM.
        UIManager.put(FrameworkComponentUtilities.KEY_DIVIDER_TRACK_ICON, tile(Color.RED));
        UIManager.put(FrameworkComponentUtilities.KEY_DIVIDER_TRACK_VERTICAL_ICON, tile(Color.BLUE));
        SwingUtilities.invokeAndWait(() -> {
            JLabel top = new JLabel("top");
            JLabel bottom = new JLabel("bottom");
            SplitPane split = new SplitPane(top, bottom);
            JFrame frame = new JFrame();
            try {
                frame.add(split);
                frame.setSize(300, 200);
                frame.setVisible(true);
                // validate lays the frame out so the divider has a size; with a width or height of
                // zero the BufferedImage in paint could not be created.
                frame.validate();
                assertEquals(JSplitPane.VERTICAL_SPLIT, split.getOrientation());
                assertSame(top, split.getTopComponent());
                assertSame(bottom, split.getBottomComponent());
                assertEquals(16, split.getDividerSize());
                assertInstanceOf(TexturedSplitPaneUI.class, split.getUI());
                TexturedSplitPaneDivider divider = assertInstanceOf(TexturedSplitPaneDivider.class,
                        ((BasicSplitPaneUI) split.getUI()).getDivider());
                assertEquals(16, divider.getHeight());
                // The divider paints one tile of its track along its length, and takes the other
                // icon once the orientation changes.
                BufferedImage image = paint(divider);
                // The red tile's 4 rows repeat along the divider's width, so the last column at
                // row 3 is red, while row 8 lies outside the tiled band.
                assertEquals(Color.RED.getRGB(), image.getRGB(divider.getWidth() - 1, 3));
                assertNotEquals(Color.RED.getRGB(), image.getRGB(0, 8));
                split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                // doLayout lays the pane out again so the divider takes its new vertical shape
                // before it is painted.
                split.doLayout();
                image = paint(divider);
                // Now the blue tile repeats down the height: column 3 of the last row is blue,
                // column 8 is not.
                assertEquals(Color.BLUE.getRGB(), image.getRGB(3, divider.getHeight() - 1));
                assertNotEquals(Color.BLUE.getRGB(), image.getRGB(8, 0));
            } finally {
                // Disposing in finally closes the frame even when an assertion fails.
                frame.dispose();
            }
        });
    }

    /**
     * Builds a fully opaque 4x4 image of one color, so its pixels compare equal to color.getRGB().
     */
    private static ImageIcon tile(Color color) {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 4, 4);
        g.dispose();
        return new ImageIcon(image);
    }

    /**
     * Paints the divider at its current size into a transparent ARGB image; pixels it does not
     * touch stay 0, which differs from both tile colors.
     */
    private static BufferedImage paint(TexturedSplitPaneDivider divider) {
        BufferedImage image = new BufferedImage(divider.getWidth(), divider.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        divider.paint(g);
        g.dispose();
        return image;
    }
}
