/*
 * After each key release, hands the text field's full current text to the histogram model as the
 * lower threshold; any parsing is left to the model.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

class LowerThresholdKeyListener extends KeyAdapter {
    final CorrelationHistogramPanel owner;

    LowerThresholdKeyListener(CorrelationHistogramPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        JTextField tf = (JTextField) e.getSource();
        owner.model.setLowerThreshold(tf.getText());
    }

}
