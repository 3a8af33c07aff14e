/*
 * Recomputes the colour window's range through updateColorRange whenever an item becomes selected.
 * DESELECTED events are skipped, so a change that fires both events updates only once.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class ParameterItemListener implements ItemListener {
    final ColorByParameterWindow window;

    ParameterItemListener(ColorByParameterWindow window) {
        Objects.requireNonNull(window);
        this.window = window;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            // 選択が外されたときは何もしない
            return;
        }

        this.window.updateColorRange();
    }
}
