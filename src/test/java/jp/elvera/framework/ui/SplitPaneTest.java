package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.junit.jupiter.api.Test;

class SplitPaneTest {

    @Test
    void verticalSplitWithTexturedDivider() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JLabel top = new JLabel("top");
            JLabel bottom = new JLabel("bottom");
            SplitPane split = new SplitPane(top, bottom);
            JFrame frame = new JFrame();
            try {
                frame.add(split);
                frame.setSize(300, 200);
                frame.setVisible(true);
                frame.validate();
                assertEquals(JSplitPane.VERTICAL_SPLIT, split.getOrientation());
                assertSame(top, split.getTopComponent());
                assertSame(bottom, split.getBottomComponent());
                assertEquals(16, split.getDividerSize());
                assertInstanceOf(TexturedSplitPaneUI.class, split.getUI());
                TexturedSplitPaneDivider divider = assertInstanceOf(TexturedSplitPaneDivider.class,
                        ((BasicSplitPaneUI) split.getUI()).getDivider());
                assertEquals(16, divider.getHeight());
                // The divider paints its track, also after the orientation changes.
                BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
                Graphics g = image.getGraphics();
                split.paint(g);
                split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                split.doLayout();
                divider.paint(g);
                g.dispose();
            } finally {
                frame.dispose();
            }
        });
    }
}
