/*
 * Draws the label text turned a quarter turn counter-clockwise, centred along the height and 5 px
 * in from the right edge, using its own painting in place of JLabel's.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JLabel;

class RotatedLabel extends JLabel {
    public RotatedLabel(String text) {
        super(text);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        // rotate the graphic context (-90 degrees).
        AffineTransform at = g2d.getTransform();
        at.rotate(-Math.PI / 2);
        g2d.setTransform(at);

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setFont(getFont().deriveFont(12f));

        // calculate a drawing position
        int sw = g2d.getFontMetrics().stringWidth(getText());

        // After the -90 degree rotation, user x runs up the component; with height 100 and text
        // width 40, x = -70 places the text between y 70 and y 30.
        float x = -(getHeight() + sw) / 2f;
        float y = getWidth() - 5;

        g2d.drawString(getText(), x, y);
    }
}
