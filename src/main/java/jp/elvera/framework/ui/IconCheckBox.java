/*
 * A transparent check box with no text that can also serve as an Icon: paintIcon stamps the check
 * box, at its preferred size, into the container being painted. The indeterminate flag makes it
 * draw at 40% opacity.
 */
package jp.elvera.framework.ui;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

public class IconCheckBox extends JCheckBox implements Icon {

    private boolean indeterminate;

    public IconCheckBox() {
        super();
        setText(null);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // c must be a Container because it is cast; the width and height come from the preferred
        // size.
        SwingUtilities.paintComponent(g, this, (Container) c, x, y,
                getIconWidth(), getIconHeight());
    }

    @Override
    public int getIconWidth()
    {
        return getPreferredSize().width;
    }

    @Override
    public int getIconHeight() {
        return getPreferredSize().height;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // 不定状態のときは半透明で描画する
        if (this.isIndeterminate()) {
            ((Graphics2D) g).setComposite(
                    AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        }
        super.paintComponent(g);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(final boolean newValue) {
        // Only a real change triggers a repaint, so setting the same value again costs nothing.
        if (indeterminate != newValue) {
            indeterminate = newValue;
            repaint();
        }
    }
}
