/*
 * Lays out a histogram view: a rotated Y label on the left, and a plot in the centre with two
 * threshold fields above the HistogramCanvas and the X label below. A selected/total count sits
 * under the plot. The panel listens to its model, and any property change from it refreshes the
 * count label. The threshold fields take float text through FloatDocument, with key listeners that
 * are handed this panel. setModel moves the listener to a new model and resets the fields, and
 * dispose detaches it.
 */
package jp.elvera.framework.ui.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.elvera.framework.model.ICorrelationHistogramModel;
import jp.elvera.framework.ui.FloatDocument;

/**
 * <code>CorrelationHistogramPanel</code> is a panel including Y-axis labels and X-axis labels of histogram. 
 * 
 * <CODE>CorrelationHistogramPanel</CODE> は，ヒストグラム例外の横軸や縦軸のラベルを含むパネルのクラスです．
 */
@SuppressWarnings("serial")
public class CorrelationHistogramPanel extends JPanel implements PropertyChangeListener {
	
	/**
	 * Sets the rotated Y label's width: LABEL_GAP + 20 = 30 pixels.
	 */
	private final static int LABEL_GAP = 10;

	/**
	 * Right padding of the count label, keeping it clear of the panel edge.
	 */
	private final static int PANEL_GAP = 20;
	private final static int SMALL_GAP = 5;
	private final static int FIELD_GAP = 5;
	private final static int MARGIN = 20;
	public final static Color SELECTION_FILL_COLOR = new Color(240, 30, 220, 100);
    
	/**
	 * Static and not final, so one assignment changes the colour for every instance.
	 */
	static Color barColor = new Color(153, 153, 153);

	/**
	 * Typed as the abstract class, while getModel exposes only the interface.
	 */
	AbstractCorrelationHistogramModel model;

	private JLabel countLabel;
	private JTextField lowerField;
	private JTextField upperField;
	private String xAxisLabelText;
	private String yAxisLabelText;
	
	/**
	 * The model must be non-null, because buildLayout reads the thresholds and counts from it.
	 */
	public CorrelationHistogramPanel(AbstractCorrelationHistogramModel model, String xAxisLabelText, String yAxisLabelText) {

		this.model = model;
		this.xAxisLabelText = xAxisLabelText;
		this.yAxisLabelText = yAxisLabelText;
		
		// The layout must be built first, because bindListeners attaches key listeners to fields
		// that buildLayout creates.
		buildLayout();
		bindListeners();
	}

	/**
	 * updates PropertyChangeListener settings.
	 * 
	 * @param model - setting model object.
	 */
	public void setModel(AbstractCorrelationHistogramModel model) {
		
		/* existing model */
		this.model.removePropertyChangeListener(this);			
		
		/* new model */
		this.model = model;

		// A null threshold shows as an empty field; otherwise the field shows the Float's string
		// form, such as 0.5.
		Float lowerThreshold = model.getLowerThreshold(); 
		lowerField.setText(lowerThreshold == null ? "" : String.valueOf(lowerThreshold));

		Float upperThreshold = model.getUpperThreshold();
		upperField.setText(upperThreshold == null ? "" : String.valueOf(upperThreshold));

		// Attached after the fields are filled, then the count is refreshed right away, because no
		// event comes from the new model.
		model.addPropertyChangeListener(this);

		updateCountLabel();
		repaint();
	}

	public ICorrelationHistogramModel getModel() {
		return model;
	}

	private void buildLayout() {

		/* chartPanel */
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);

		// y-axis label
		JLabel labelY = new RotatedLabel(yAxisLabelText);
		labelY.setPreferredSize(new Dimension(LABEL_GAP + 20, labelY.getPreferredSize().height));

		// chart
		JPanel plotPanel = new JPanel();
		plotPanel.setLayout(new BorderLayout());
		
		// between threshold fields
		JPanel topPanel = new JPanel();
		plotPanel.add(topPanel, BorderLayout.NORTH);
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

		topPanel.add(Box.createHorizontalStrut(SMALL_GAP));
		// Together with " to 1", this frames the two fields: the lower threshold closes a range
		// starting at -1, and the upper threshold opens one ending at 1.
		topPanel.add(new JLabel("-1 to "));

		lowerField = new JTextField(3);
		// Capping the maximum size at the preferred size keeps BoxLayout from stretching the field
		// across the row.
		lowerField.setMaximumSize(new Dimension(lowerField.getPreferredSize().width, lowerField.getPreferredSize().height));
		topPanel.add(lowerField);
		lowerField.setDocument(new FloatDocument());
		Float lowerThreshold = model.getLowerThreshold(); 
		lowerField.setText(lowerThreshold == null ? "" : String.valueOf(lowerThreshold));
		lowerField.setHorizontalAlignment(SwingConstants.RIGHT);

		// The glue pushes the upper field to the right end of the row.
		topPanel.add(Box.createHorizontalGlue());

		upperField = new JTextField(3);
		upperField.setMaximumSize(new Dimension(upperField.getPreferredSize().width, upperField.getPreferredSize().height));
		topPanel.add(upperField);
		upperField.setDocument(new FloatDocument());
		Float upperThreshold = model.getUpperThreshold();
		upperField.setText(upperThreshold == null ? "" : String.valueOf(upperThreshold));
		upperField.setHorizontalAlignment(SwingConstants.RIGHT);

		topPanel.add(new JLabel(" to 1"));

		topPanel.add(Box.createHorizontalStrut(MARGIN));

		HistogramCanvas canvas = new HistogramCanvas(this);
		plotPanel.add(canvas);
		
		JLabel labelX = new JLabel(xAxisLabelText);
		labelX.setFont(getFont().deriveFont(12.0f));
		labelX.setHorizontalAlignment(JLabel.CENTER);
		plotPanel.add(labelX, BorderLayout.SOUTH);

		// selected count / data count
		countLabel = new JLabel(model.getSelectedCount() + "/" + model.getDataCount());
		countLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, PANEL_GAP));
		countLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		GridBagConstraints constraints = new GridBagConstraints();
		// Grid cells: the Y label at (0,0), the plot at (1,0), and the count at (1,1),
		// right-aligned under the plot.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.anchor = GridBagConstraints.EAST;
		layout.setConstraints(labelY, constraints);
		add(labelY);

		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		// All extra space goes to the plot; the Y label only stretches vertically.
		constraints.weightx = 1D;
		constraints.weighty = 1D;
		layout.setConstraints(plotPanel, constraints);
		add(plotPanel);

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.weightx = 0D;
		constraints.weighty = 0D;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		layout.setConstraints(countLabel, constraints);
		add(countLabel);
	}

	private void bindListeners() {
		lowerField.addKeyListener(new LowerThresholdKeyListener(this));
		upperField.addKeyListener(new UpperThresholdKeyListener(this));
		model.addPropertyChangeListener(this);
	}
	
	/**
	 * Reacts to every property name, so any change in the model refreshes the count.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		updateCountLabel();
	}
	
	private void updateCountLabel() {

		if (model.getDataCount() == 0) {

			/* no data */
			this.countLabel.setText("not found");
			this.countLabel.setForeground(Color.red);
		}
		else {
			// Formats with the default locale's grouping, so 12345 selected of 67890 reads
			// "12,345/67,890" in an English locale.
			this.countLabel.setText(String.format("%,d", model.getSelectedCount()) + "/" + String.format("%,d", model.getDataCount()));
			this.countLabel.setForeground(Color.black);
		}
		
		this.repaint();
	}

	/**
	 * run to finish coping with this instance.
	 */
	public void dispose() {
		// The listener is removed from the model and the model reference is dropped.
		// After this, setModel and updateCountLabel need a model set again, because both
		// dereference it.
		if (model != null) {
			model.removePropertyChangeListener(this);
		}
		model = null;
	}
}
