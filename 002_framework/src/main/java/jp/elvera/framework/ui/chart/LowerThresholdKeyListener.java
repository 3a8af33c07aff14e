/*
 * On every key release in the lower-threshold text field, passes the field's raw text to the
 * histogram panel's model.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JTextField;

class LowerThresholdKeyListener extends KeyAdapter {
	final CorrelationHistogramPanel histogramPanel;

	LowerThresholdKeyListener(CorrelationHistogramPanel histogramPanel)  {
        super();
        Objects.requireNonNull(histogramPanel);
		this.histogramPanel = histogramPanel;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// 下限しきい値入力欄に入力されたとき
		JTextField field = (JTextField) e.getSource();
		// The text is sent unparsed on each release, even partial input, so interpreting it is
		// left to setLowerThreshold. The model must already be set.
		this.histogramPanel.model.setLowerThreshold(field.getText());
	}
}
