/*
 * Checks the pathway overview, which draws the pathway image scaled to its own size and marks the
 * view range with a rectangle the user can drag. It also checks how ViewRangeModel keeps the range
 * centre on the stage and scales around that centre, and how ZoomSlider sizes the range from the
 * detail view. The first test runs wholly inside one invokeAndWait, so painting and dispatched
 * events take effect at once. The IOException from PNG encoding is wrapped because a Runnable
 * cannot throw checked exceptions. The second test shows that a view without a model stays hidden.
 */
package jp.elvera.framework.ui.pathway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.DefaultPathway;

class SummaryViewTest {

    /**
     * Button 1's down mask is always added so drag events count as left-button drags;
     * AbstractDetailViewTest reuses this helper.
     */
    static void mouse(java.awt.Component c, int id, int x, int y, int mods) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods | InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void overviewDrawsImageAndRangeAndDragMovesRange() throws Exception {
        JFrame[] frame = new JFrame[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    BufferedImage red = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = red.createGraphics();
                    g.setColor(Color.RED);
                    g.fillRect(0, 0, 400, 200);
                    g.dispose();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(red, "png", png);
                    DefaultPathway pathway = new DefaultPathway("p1", "Pathway");
                    pathway.setImageData(png.toByteArray());

                    ViewRangeModel model = new ViewRangeModel();
                    SummaryView view = new SummaryView(model);
                    // A 200×100 overview of a 400×200 image means each view pixel stands for two
                    // stage units.
                    view.setPreferredSize(new Dimension(200, 100));
                    JPanel detail = new JPanel();
                    // The detail panel's 100×50 size is what the zoom slider scales.
                    detail.setPreferredSize(new Dimension(100, 50));
                    ZoomSlider slider = new ZoomSlider(detail, model);
                    frame[0] = new JFrame();
                    frame[0].add(view, BorderLayout.NORTH);
                    frame[0].add(detail, BorderLayout.WEST);
                    frame[0].add(slider, BorderLayout.SOUTH);
                    view.setPathway(pathway);
                    frame[0].pack();
                    frame[0].setVisible(true);
                    // The pathway sets the stage to the image size and the range to the whole stage.
                    assertTrue(view.isVisible());
                    assertEquals(new Dimension(400, 200), model.getStage());
                    assertEquals(new Rectangle(0, 0, 400, 200), model.getRange());

                    // The range 0,0,100,50 is drawn at half size as 0,0,50,25. (50, 12) is on its
                    // right border and so green, (25, 12) is inside the tinted fill, and (150, 80)
                    // is plain image.
                    model.setRange(new Rectangle(0, 0, 100, 50));
                    BufferedImage shot = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
                    Graphics2D sg = shot.createGraphics();
                    view.paint(sg);
                    sg.dispose();
                    // Image scaled to 200x100, range drawn at half size with a green border and fill.
                    assertEquals(Color.RED.getRGB(), shot.getRGB(150, 80));
                    assertEquals(new Color(0, 176, 80).getRGB(), shot.getRGB(50, 12));
                    assertNotEquals(Color.RED.getRGB(), shot.getRGB(25, 12));

                    // Dragging the rectangle by 50,25 px moves the range by 100,50 stage units.
                    mouse(view, MouseEvent.MOUSE_PRESSED, 10, 10, 0);
                    // The drag moves the drawn rectangle by 50,25 px from 0,0 to 50,25. On release
                    // this doubles to 100,50 in stage units.
                    mouse(view, MouseEvent.MOUSE_DRAGGED, 60, 35, 0);
                    assertEquals(new Rectangle(50, 25, 50, 25), view.draggingRectCache);
                    mouse(view, MouseEvent.MOUSE_RELEASED, 60, 35, 0);
                    assertEquals(new Rectangle(100, 50, 100, 50), model.getRange());

                    // Shift locks the drag to the larger axis.
                    view.paint(shot.createGraphics());
                    mouse(view, MouseEvent.MOUSE_PRESSED, 60, 35, 0);
                    // The drag is 10,3 px. Shift keeps only the larger x part, so 10 px × 2 adds
                    // 20 to x and leaves y at 50.
                    mouse(view, MouseEvent.MOUSE_DRAGGED, 70, 38, InputEvent.SHIFT_DOWN_MASK);
                    mouse(view, MouseEvent.MOUSE_RELEASED, 70, 38, InputEvent.SHIFT_DOWN_MASK);
                    assertEquals(new Rectangle(120, 50, 100, 50), model.getRange());

                    // The range centre stays on the stage; scaling keeps the centre.
                    model.setRange(new Rectangle(-300, 500, 100, 50));
                    // The requested centre (-250, 525) is clamped to the 400×200 stage at (0,
                    // 200), which gives the corner -50,175.
                    assertEquals(new Rectangle(-50, 175, 100, 50), model.getRange());
                    model.setRange(new Rectangle(100, 50, 100, 50));
                    model.setScale(0.5f);
                    // Centre (150, 75) is kept while the size halves to 50×25. The corner becomes
                    // 125 and 62.5, stored as 63.
                    assertEquals(new Rectangle(125, 63, 50, 25), model.getRange());

                    // Zoom x1/2 makes the range twice the detail view's size around the centre.
                    slider.setValue(6);
                    // Twice the 100×50 detail size is 200×100. Placed around the centre near (150,
                    // 75), that gives the corner 50,25.
                    assertEquals(new Rectangle(50, 25, 200, 100), model.getRange());
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }

    @Test
    void aPathwaySetWithoutAModelLeavesTheViewHidden() throws Exception {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        DefaultPathway pathway = new DefaultPathway("p1", "Pathway");
        pathway.setImageData(png.toByteArray());
        SwingUtilities.invokeAndWait(() -> {
            SummaryView view = new SummaryView(new ViewRangeModel());
            // The model is cleared before the pathway is set, so setting the pathway cannot make
            // the view visible.
            view.setModel(null);
            view.setPathway(pathway);
            assertFalse(view.isVisible());
        });
    }
}
