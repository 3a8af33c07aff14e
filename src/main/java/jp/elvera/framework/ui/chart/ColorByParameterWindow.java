/*
 * Modal dialog for choosing a visible parameter of a dataset and previewing how it would colour
 * the data. For a numerical parameter, it builds an RGBColorRange from the smallest and largest
 * values over all sample groups, anchors it at their median, and shows it in a ColorBar. For a
 * categorical parameter, it hands the parameter's values to a CategoricalColorPanel; a CardLayout
 * switches between the two views. setDataset fires a "dataset" property change that the dialog
 * listens to itself, which rebuilds the parameter list and then recomputes the range. setVisible
 * records the selection when the dialog opens, and restores it when the dialog closes unless saved
 * was set true in the meantime. Callers read isSaved, isNumerical, getColorRange and
 * getCategoricalParameterValues after the dialog is closed.
 */
package jp.elvera.framework.ui.chart;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.RGBColorRange;
import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.lang3.StringUtils;

/**
 * パラメータ値ベースでのカラーレンジ設定UI
 * 
 * 	dataset - ユーザによって選択されたデータセット
 * 	isNumerical - 選択されたパラメータが数値パラメータの場合にtrueが返される
 * 	colorRange - RGBColorRangeオブジェクト（isNumericalがtrue）
 *  categoricalParameterValues - Parameter.getValues()から取得した値（isNumericalがfalse）
 */
public class ColorByParameterWindow extends JDialog implements PropertyChangeListener {
	
	private static final long serialVersionUID = -3119914187725390231L;

	final static Logger logger = Logger.getLogger(ColorByParameterWindow.class.getName());

	private final String FRAME_TITLE = "Color by Parameter";
	final ColorByParameterWindow window = this;
	private CardLayout cardLayout;
	private JPanel colorSettingPanel;
	private JPanel colorViewPanel;
	private JPanel numericalSettingPanel;
	private CategoricalColorPanel categoricalSettingPanel;
	/**
	 * Raw combo box holding IParameter items after updateParameterList, and placeholder strings
	 * before that.
	 */
	private JComboBox parameterComboBox;
	private ColorBar colorBar;
	private RGBColorRange colorRange;

	JButton okButton;
	JButton cancelButton;

	private IDataset dataset;
	private IParameterValue[] categoricalParameterValues;

	private boolean numerical;
	/**
	 * Reset to false each time the dialog is shown; if it is still false when the dialog is
	 * hidden, the selection is rolled back.
	 */
	boolean saved;
	/**
	 * Index selected when the dialog was last shown, restored on an unsaved close.
	 */
	private int initialSelectedParameterIndex;

	public ColorByParameterWindow(JFrame parent, IDataset dataset) {
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
		
		this.dataset = dataset;
		
		// A dataset given to the constructor is assigned directly and fires no property change, so
		// the list keeps its placeholders until setDataset passes a different dataset.
		initComponents();
	}

	private void initComponents() {
		setSize(200, 300);
		setTitle(FRAME_TITLE);
		setLocationRelativeTo(null);

		numerical = true;
		saved = false;

		// The dialog listens to itself, so the event fired by setDataset is what drives
		// updateParameterList and updateColorRange.
		addPropertyChangeListener(this);

		Container pane = getContentPane();
		((JComponent) pane).setBorder(new EmptyBorder(8, 4, 4, 4));
		pane.setLayout(new BorderLayout());

		// These are Strings rather than IParameter items, so getSelectedParameter returns null and
		// updateColorRange returns early until the real list arrives.
		Object[] initialParameterNames = { "hoge", "fuga" };
		parameterComboBox = new JComboBox(initialParameterNames);
		pane.add(parameterComboBox, BorderLayout.NORTH);
		parameterComboBox.addItemListener(new ColorByItemListener(this));

		GridBagLayout gridBagLayout = new GridBagLayout();
		colorSettingPanel = new JPanel(gridBagLayout);
		pane.add(colorSettingPanel, BorderLayout.CENTER);
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.insets = new Insets(4, 4, 4, 4);
		gridConstraints.gridheight = 3;
		gridConstraints.weighty = 1.0D;
		gridConstraints.weightx = 0.0D;
		gridConstraints.fill = GridBagConstraints.BOTH;

		colorViewPanel = new JPanel();
		colorSettingPanel.add(colorViewPanel);
		colorViewPanel.setPreferredSize(new Dimension(40, 100));
		colorViewPanel.setMaximumSize(new Dimension(100, 400));
		colorViewPanel.setMinimumSize(new Dimension(40, 100));

		cardLayout = new CardLayout();
		colorViewPanel.setLayout(cardLayout);

		numericalSettingPanel = new JPanel(new BorderLayout());
		String numericalCardName = "Numerical";
		numericalSettingPanel.setName(numericalCardName);
		colorViewPanel.add(numericalSettingPanel, numericalSettingPanel.getName());

		// Spans the whole float range with an anchor of 60; replaced by the first numerical
		// update.
		colorRange = new RGBColorRange(-Float.MAX_VALUE, Color.RED, Float.MAX_VALUE, Color.BLUE, ScaleType.LINEAR);
		colorRange.setAnchorValue(60);

		colorBar = new ColorBar(colorRange);
		numericalSettingPanel.add(colorBar, BorderLayout.CENTER);

		colorBar.setPreferredSize(new Dimension(40, 100));
		colorBar.setMaximumSize(new Dimension(100, 400));
		colorBar.setMinimumSize(new Dimension(40, 100));

		categoricalSettingPanel = new CategoricalColorPanel(false);
		String categoricalCardName = "Categorical";
		categoricalSettingPanel.setName(categoricalCardName);
		colorViewPanel.add(categoricalSettingPanel, categoricalSettingPanel.getName());

		gridConstraints.gridx = 0;
		gridConstraints.gridy = 0;
		gridConstraints.anchor = GridBagConstraints.CENTER;
		// Only colorViewPanel is placed in the grid bag; it fills both directions and takes all
		// vertical weight.
		gridBagLayout.setConstraints(colorViewPanel, gridConstraints);

		JPanel actionPanel = new JPanel();
		pane.add(actionPanel, BorderLayout.SOUTH);

		actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.X_AXIS));
		actionPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
		Dimension rigidAreaDimension = new Dimension(5, 5);

		actionPanel.add(Box.createGlue());
		okButton = new JButton("OK");
		actionPanel.add(okButton);
		okButton.addActionListener(new ColorByOkCancelListener(this));
		actionPanel.add(Box.createRigidArea(rigidAreaDimension));
		cancelButton = new JButton("Cancel");
		actionPanel.add(cancelButton);
		cancelButton.addActionListener(new ColorByOkCancelListener(this));
	}

	/**
	 * Rebuilds the combo from only the visible parameters and disables OK when none are visible,
	 * so the dialog cannot be confirmed without a parameter.
	 */
	private void updateParameterList() {
		
		if (dataset == null) {
			logger.fine("dataset is null");
			return;
		}
		
		IParameter[] parameters;
		parameters = dataset.getParameters();

		List visibleParameters = new ArrayList();
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i].isVisible()) {
				visibleParameters.add(parameters[i]);
			}
		}
		Object[] visibleParameterArray = visibleParameters.toArray();
		DefaultComboBoxModel parameterModel = new DefaultComboBoxModel(visibleParameterArray);
		parameterComboBox.setModel(parameterModel);
		
		if (visibleParameterArray.length == 0) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}

	/**
	 * Recomputes the preview for the selected parameter and shows the matching card; it returns
	 * without change if there is no dataset, no sample group, or no IParameter selected.
	 */
	final void updateColorRange() {
		if (dataset == null) {
			logger.info("dataset is null");
			return;
		}
		if (dataset.getSampleGroups().length > 0) {
			logger.finer(">" + dataset.getSampleGroups()[0]);
		}
		
		ISampleGroup[] sampleGroups = dataset.getSampleGroups();

		if (sampleGroups.length < 1) {
			logger.info("dataset contains less two sampleGroups");
			return;
		}

		IParameter selectedParam;
		// Returns while the combo box holds no IParameter item, before updateParameterList fills it.
		selectedParam = getSelectedParameter();
		if (selectedParam == null) {
			return;
		}
		
		// The numerical flag is updated before the range is built, so it changes even if building
		// the range later fails.
		numerical = selectedParam.isNumerical();
		logger.fine("selectedParam=" + selectedParam + " isNumerical=" + numerical);
		if (numerical) {

			try {
				Color upperColor;
				Color lowerColor;
				float maxValue;
				float minValue;

				// Both colors start from the previous range until the first parsed value replaces them.
				upperColor = colorRange.getUpperColor();
				lowerColor = colorRange.getLowerColor();
				// Min and max start inverted, so the first parsed value sets both. If no group has
				// a value, they stay that way and the previous colours are kept.
				maxValue = -Float.MAX_VALUE;
				minValue = Float.MAX_VALUE;

				// one slot per sample group; groups without a value leave their slot null
				Float anchor[] = new Float[sampleGroups.length];
				for (int i = 0; i < sampleGroups.length; i++) {
					IParameterValue pValue = sampleGroups[i].getParameterValue(selectedParam);
					if (pValue == null) {
						continue;
					}
					// Empty values are skipped. Non-numeric text makes Float.parseFloat throw
					// NumberFormatException, which is not caught here and reaches the caller.
					if (StringUtils.isEmpty(pValue.toString())) {
						continue;			
					}
					float f = Float.parseFloat(pValue.toString());
	                
					anchor[i] = Float.valueOf(f);

					// Strict comparisons keep the first group on ties. For values 2.0, 5.0 and
					// 3.5, min is 2.0 and max is 5.0, each taking the colour of its own value.
					if (maxValue < f) {
						maxValue = f;
						upperColor = pValue.getColor();
					}
					if (minValue > f) {
						minValue = f;
						lowerColor = pValue.getColor();
					}
					
				}
				
				// The array is passed with the null slots of skipped groups still in it.
				float medianValue = SubioMath.getMedian(anchor);

				// The scale type carries over from the previous range.
				ScaleType scaleType = colorRange.getScaleType();
				// A new range object is built each time, so a reference taken earlier from
				// getColorRange does not follow later updates.
				colorRange = new RGBColorRange(minValue, lowerColor, maxValue, upperColor, scaleType);
				colorRange.setAnchorValue(medianValue);
				colorBar.setModel(colorRange);
				cardLayout.show(colorViewPanel, numericalSettingPanel.getName());

			} catch (NullPointerException e) {
				logger.log(Level.WARNING, "NullPointerException", e);
			}
		} else {

			IParameterValue[] values;
			values = selectedParam.getValues();
			// The array is stored and then handed to the panel, so getCategoricalParameterValues
			// returns the same values the panel shows.
			setCategoricalParameterValues(values);
			categoricalSettingPanel.setCategoricalParameterValues(getCategoricalParameterValues());
			cardLayout.show(colorViewPanel, categoricalSettingPanel.getName());
		}
		repaint();
	}

	@Override
	public void setVisible(boolean b) {
		String methodName = "setVisible";
		logger.finer("in" + " saved=" + saved + " " + methodName + "=" + b);
		if (b) {
			saved = false;
			if (parameterComboBox != null && 0 < parameterComboBox.getItemCount()) {
				initialSelectedParameterIndex = parameterComboBox.getSelectedIndex();
			}
		} else if (!saved && parameterComboBox.getItemCount() > 0) {
			parameterComboBox.setSelectedIndex(initialSelectedParameterIndex);
			updateColorRange();
		}
		super.setVisible(b);
	}

	public IDataset getDataset() {
		return dataset;
	}

	public void setDataset(IDataset dataset) {
		logger.finer("in");
		// Null is ignored, so the dataset can never be cleared once set.
		if (dataset == null)
			return;

		IDataset oldValue = this.dataset;
		this.dataset = dataset;
		// Component.firePropertyChange sends nothing when the old and new values are equal and
		// non-null, so setting the same dataset again is a no-op.
		firePropertyChange("dataset", oldValue, dataset);
	}

	public IParameter getSelectedParameter() {
		Object selectedParameter = parameterComboBox.getSelectedItem();
		if (selectedParameter instanceof IParameter) {
			return (IParameter) selectedParameter;
		}
		return null;
	}

	public boolean isSaved() {
		return saved;
	}

	public boolean isNumerical() {
		return numerical;
	}

	public RGBColorRange getColorRange() {
		return colorRange;
	}

	public IParameterValue[] getCategoricalParameterValues() {
		return categoricalParameterValues;
	}

	private void setCategoricalParameterValues(IParameterValue[] categoricalParameterValues) {
		this.categoricalParameterValues = categoricalParameterValues;
	}

	public CategoricalColorPanel getCategoricalColorPanel() {
		return categoricalSettingPanel;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();
		logger.finer("e=" + propertyName);
		if (propertyName.equals("dataset")) {
			// The new value is never null here, because setDataset rejects null before firing.
			if (e.getNewValue().equals(e.getOldValue())) {
				return;
		    }
			
			updateParameterList();
			updateColorRange();
		}
	}
}
