package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Toggles a VerticalDisclosurePane from its button and, when the title is clickable, from its
 * header.
 */
class DisclosureHandler extends MouseInputAdapter implements ActionListener {

    final VerticalDisclosurePane pane;

    DisclosureHandler(final VerticalDisclosurePane pane) {
        this.pane = pane;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        pane.toggle();
        // The button flips itself on click; a toggle refused during the animation puts it back.
        pane.disclosureButton.setSelected(!pane.isExpanded());
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        if (pane.isTitleClickable()) {
            pane.toggle();
        }
    }
}
