package jp.elvera.framework.ui.chart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * 散布図の操作パネル
 * 
 * Holds a max and a min field for each axis and a check box that shows or hides the correlation
 * label. The fields read and write the axis models of the panel through the bound codecs: "max"
 * and "min" stand for the automatic bounds.
 */
class AxisModelHolder extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 操作対象の散布図パネル */
	final CorrelationScatterPlotPanel panel;

	private final MinBoundCodec horizontalMinCodec = new FirstAxisModelAccessorA(this);
	private final MaxBoundCodec horizontalMaxCodec = new FirstAxisModelAccessorB(this);
	private final MinBoundCodec verticalMinCodec = new SecondAxisModelAccessorA(this);
	private final MaxBoundCodec verticalMaxCodec = new SecondAxisModelAccessorB(this);

	private final JTextField horizontalMaxField = new JTextField();
	private final JTextField horizontalMinField = new JTextField();
	private final JTextField verticalMaxField = new JTextField();
	private final JTextField verticalMinField = new JTextField();

	private final JCheckBox correlationCheckBox = new JCheckBox("Show correlation", true);

	AxisModelHolder(final CorrelationScatterPlotPanel panel) {
		super(new BorderLayout());
		this.panel = panel;
		final JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.add(createAxisPanel("Horizontal axis", horizontalMaxField, horizontalMinField));
		content.add(Box.createVerticalStrut(8));
		content.add(createAxisPanel("Vertical axis", verticalMaxField, verticalMinField));
		content.add(Box.createVerticalStrut(8));
		content.add(correlationCheckBox);
		for (final Component child : content.getComponents()) {
			((JComponent) child).setAlignmentX(LEFT_ALIGNMENT);
		}
		add(content, BorderLayout.NORTH);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		for (final JTextField field : new JTextField[] { horizontalMaxField, horizontalMinField, verticalMaxField,
				verticalMinField }) {
			field.setHorizontalAlignment(SwingConstants.RIGHT);
			field.addFocusListener(new SelectAllOnFocusListener(this));
			field.addFocusListener(new FocusLostListener(this));
			field.addActionListener(event -> applyInput());
		}
		correlationCheckBox.addItemListener(event -> panel.refreshPlot());
		reset();
	}

	private JPanel createAxisPanel(final String title, final JTextField maxField, final JTextField minField) {
		final JPanel axisPanel = new JPanel(new GridLayout(2, 2, 4, 4));
		axisPanel.setBorder(BorderFactory.createTitledBorder(title));
		axisPanel.add(new JLabel("Max", SwingConstants.RIGHT));
		axisPanel.add(maxField);
		axisPanel.add(new JLabel("Min", SwingConstants.RIGHT));
		axisPanel.add(minField);
		return axisPanel;
	}

	boolean isSelectedCorrelation() {
		return correlationCheckBox.isSelected();
	}

	/**
	 * Applies the four fields to the axis models, saves the models in the configuration and shows
	 * the values as the models now hold them.
	 */
	void applyInput() {
		apply();
		commit();
		reset();
	}

	/**
	 * Sets the scope of each axis model from its fields, min first, and redraws the plot.
	 */
	void apply() {
		final SignalAxisModel horizontalModel = panel.getHorizontalAxisModel();
		horizontalModel.setScope(horizontalMinCodec.parseMin(horizontalMinField.getText()));
		horizontalModel.setScope(horizontalMaxCodec.parseMax(horizontalMaxField.getText()));
		final SignalAxisModel verticalModel = panel.getVerticalAxisModel();
		verticalModel.setScope(verticalMinCodec.parseMin(verticalMinField.getText()));
		verticalModel.setScope(verticalMaxCodec.parseMax(verticalMaxField.getText()));
		panel.refreshPlot();
	}

	/**
	 * Saves both axis models in the configuration of the panel.
	 */
	void commit() {
		panel.saveAxisModel(panel.getHorizontalAxisModel(), true);
		panel.saveAxisModel(panel.getVerticalAxisModel(), false);
	}

	/**
	 * Writes the scopes of the axis models into the fields, dropping any text not applied.
	 */
	void reset() {
		horizontalMaxField.setText(horizontalMaxCodec.formatMax(panel.getHorizontalAxisModel().getScope()));
		horizontalMinField.setText(horizontalMinCodec.formatMin(panel.getHorizontalAxisModel().getScope()));
		verticalMaxField.setText(verticalMaxCodec.formatMax(panel.getVerticalAxisModel().getScope()));
		verticalMinField.setText(verticalMinCodec.formatMin(panel.getVerticalAxisModel().getScope()));
	}
}
