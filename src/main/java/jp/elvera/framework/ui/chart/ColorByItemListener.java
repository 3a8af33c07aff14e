/*
 * Asks the owning window to recompute its colour range whenever an item becomes selected.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ColorByItemListener implements ItemListener {
    final ColorByParameterWindow owner;

    ColorByItemListener(ColorByParameterWindow owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        // Deselection is ignored, so a switch from one item to another updates only once.
        if (ie.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        owner.updateColorRange();
    }
}
