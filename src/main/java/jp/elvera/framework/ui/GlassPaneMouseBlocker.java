package jp.elvera.framework.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Swallows the mouse events that reach a visible glass pane, so the components beneath it get no
 * clicks.
 */
class GlassPaneMouseBlocker extends MouseAdapter {

    @Override
    public void mouseClicked(final MouseEvent e) {
        e.consume();
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        e.consume();
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        e.consume();
    }
}
