/*
 * Edits a private copy of a SignalAxisModel through a small form: a log/linear choice, max and min
 * scope fields that also accept the words "max" and "min", and major and minor tick intervals. The
 * constructor lays out the form, fills it from the model through updateFromModel, and attaches
 * listeners whose apply methods parse each field back into the model. Model and fields are kept in
 * step by those two directions. The showDialog variants run on the event dispatch thread and build
 * a modal dialog around the editor with preview, save and cancel buttons. They block until it
 * closes, then dispose it and return returnValue.
 */
package jp.elvera.framework.ui.chart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.EventListenerList;

import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.text.FloatFormat;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

/**
 * Holds one model instance at a time; every edit goes straight into it, and getModel and
 * getSelectedModel both return that same instance.
 */
public class CorrelationScatterPlotAxisEditor extends JComponent implements IAxisEditor {

	private static final Logger logger = Logger.getLogger(CorrelationScatterPlotAxisEditor.class.getName());
	
	/**
	 * Used as the border inset, as the gap in pixels between form groups and between labels and
	 * fields, and as the distance between dialog and component in showAtPosition.
	 */
	private static final int PADDING = 8;
	private static final String DIALOG_TITLE = "Axis Settings";
	
	/**
	 * Replaced by setSelectedModel; the form fields reflect whichever instance is here after
	 * updateFromModel runs.
	 */
	private SignalAxisModel model;
	/**
	 * These three are rebuilt on each createDialog call, so they refer to the most recent dialog
	 * only.
	 */
	private Action previewAction;
	private Action saveAction;
	private Action cancelAction;
	
	private final JRadioButton logRadioButton;
	private final JRadioButton linearRadioButton;
	private final JTextField maxTextField;
	private final JTextField minTextField;
	private final JTextField majorTickTextField; // SignalAxisModel の majorTickInterval を操作するためのテキストボックス
	private final JTextField minorTickTextField; // SignalAxisModel の minorTickInterval を操作するためのテキストボックス
	
	/** Dialog that is showing, if any. */
	JDialog dialog;

	/** Value returned by showDialog, -1 unless set while the dialog is showing */
	int returnValue;
	
	private final JLabel titleLabel;
	
	/** Handler of the submit events in the text fields */
	private ButtonClickListener textFieldSubmitHandler;
	
	/**
	 * Shared by all editors; it turns model values into field text, and the apply methods parse
	 * that text back after stripping commas.
	 */
	private static final FloatFormat formatter = new FloatFormat();

	/** JComponent's listener list, which holds the preview listeners, opened to PreviewAction. */
	final EventListenerList listenerList = super.listenerList;
	
	public CorrelationScatterPlotAxisEditor(SignalAxisModel model) {
		super();
		Validate.notNull(model, "model is null");
		// Cloning keeps the caller's model unchanged while the fields are edited.
		this.model = (SignalAxisModel) model.clone();
        setBorder(BorderFactory.createEmptyBorder(PADDING, PADDING, PADDING, PADDING));
		
        JLabel maxLabel = new JLabel("Max");
        	maxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        JLabel minLabel = new JLabel("Min");
        	minLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        JLabel majorTickLabel = new JLabel("Major Tick");
        	majorTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        JLabel minorTickLabel = new JLabel("Minor Tick");
        	minorTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
        titleLabel = new JLabel(this.model.getTitleLabel());  // SignalAxisModel に由来するデフォルト値.
        
        ButtonGroup radioGroup = new ButtonGroup();
        JToolBar bar = new JToolBar();
        bar.setFocusable(false);
        bar.setFloatable(false);
        logRadioButton = new JRadioButton("Log");
        bar.add(logRadioButton);
        radioGroup.add(logRadioButton);
        linearRadioButton = new JRadioButton("Linear");
        bar.add(linearRadioButton);
        radioGroup.add(linearRadioButton);
        maxTextField = new JTextField();
        maxTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        minTextField = new JTextField();
        minTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		majorTickTextField = new JTextField();
       		majorTickTextField.setHorizontalAlignment(SwingConstants.RIGHT);
	       minorTickTextField = new JTextField();
	       minorTickTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Rows run title, toolbar, max, min, gap, major, minor, gap and two empty rows; columns
		// put the right-aligned labels beside the title, toolbar and fields.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		
		// create the vertical groups...
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addComponent(titleLabel);
		vGroup.addComponent(bar);
		// Baseline alignment lines each label up with its field's text.
		GroupLayout.ParallelGroup pGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		pGroup.addComponent(maxLabel);
		pGroup.addComponent(maxTextField);
		vGroup.addGroup(pGroup);
		pGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		pGroup.addComponent(minLabel);
		pGroup.addComponent(minTextField);
		vGroup.addGroup(pGroup);
		vGroup.addGap(PADDING);
		pGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		pGroup.addComponent(majorTickLabel);
		pGroup.addComponent(majorTickTextField);
		vGroup.addGroup(pGroup);
		pGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		pGroup.addComponent(minorTickLabel);
		pGroup.addComponent(minorTickTextField);
		vGroup.addGroup(pGroup);
		vGroup.addGap(PADDING);
		// two empty rows below the tick fields
		pGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		vGroup.addGroup(pGroup);
		pGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		vGroup.addGroup(pGroup);
		
		// create the horizontal groups...
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		// TRAILING aligns the right edges of the label column, matching the labels' right-aligned
		// text.
		GroupLayout.ParallelGroup pGroup2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		pGroup2.addComponent(maxLabel);
		pGroup2.addComponent(minLabel);
		pGroup2.addComponent(majorTickLabel);
		pGroup2.addComponent(minorTickLabel);
		hGroup.addGroup(pGroup2);
		hGroup.addGap(PADDING);
		pGroup2 = layout.createParallelGroup();
		pGroup2.addComponent(titleLabel);
		pGroup2.addComponent(bar);
		pGroup2.addComponent(maxTextField);
		pGroup2.addComponent(minTextField);
		pGroup2.addComponent(majorTickTextField);
		pGroup2.addComponent(minorTickTextField);
		hGroup.addGroup(pGroup2);
		
		layout.setVerticalGroup(vGroup);
		layout.setHorizontalGroup(hGroup);
		
		// Fields are filled before listeners are attached, so the initial setSelected and setText
		// calls run none of the listeners added here.
		updateFromModel();
		addListeners();
	}
	
	 /**
	  * When isMaxUsed or isMinUsed is true, the field shows the literal word instead of a number,
	  * which applyMaxScope and applyMinScope recognise. The minor tick field is left as it was
	  * when minor ticks are disabled.
	  */
	 private void updateFromModel() {
		 logRadioButton.setSelected(model.isLog());
		 linearRadioButton.setSelected(!model.isLog());
		 if (model.isMaxUsed()) {
			 	maxTextField.setText("max");
		 } else {
				maxTextField.setText(formatter.format(model.getScopeMax()));
		 }
		 if (model.isMinUsed()) {
			 	minTextField.setText("min");
		 } else {
				minTextField.setText(formatter.format(model.getScopeMin()));
		 }

		 majorTickTextField.setText(formatter.format(model.getMajorTicksInterval()));
		 if (model.isMinorTicksEnabled()) {
			 minorTickTextField.setText(formatter.format(model.getMinorTicksInterval()));
		 }
	 }
	 
	 private void addListeners() {
			// The item listener fires both when Log is selected and when it is deselected by
			// picking Linear, so one listener on the log button covers both choices; the refresh
			// then resyncs every field.
			logRadioButton.addItemListener(event -> {
					logger.fine("itemStateChanged");
					model.setLog(logRadioButton.isSelected());
					updateFromModel();
			});
			
			// Pressing Enter in a field applies that field to the model; a focus handler is
			// attached to each field as well.
			maxTextField.addActionListener(event -> {
				applyMaxScope();
			});

			
			maxTextField.addFocusListener(new ScopeFocusHandler(this));
			minTextField.addActionListener(event -> {
				applyMinScope();
			});
			
			minTextField.addFocusListener(new MinFocusHandler(this));

			majorTickTextField.addActionListener(event -> {
				applyMajorTickInterval();
			});

			majorTickTextField.addFocusListener(new MaxFocusHandler(this));

			minorTickTextField.addActionListener(event -> {
				applyMinorTickInterval();
			});
				
			minorTickTextField.addFocusListener(new StepFocusHandler(this));
		}

	 /**
	  * Accepts either the word "max", which sets isMaxUsed and takes the model's getMax as the
	  * upper end, or a number such as "1,250.5", which becomes 1250.5 once commas are removed. The
	  * lower end keeps the current scope minimum, and Range.between orders its two values, so a
	  * max below that minimum yields a range with them swapped. Text that does not parse leaves
	  * the scope as it was, with isMaxUsed already cleared.
	  */
	 final void applyMaxScope() {
		 String text = maxTextField.getText();
		if (text.equals("max")) {
		 	model.setMaxUsed(true);
		 	model.setScope(Range.between(model.getScopeMin(), model.getMax()));
		} else {
		 	model.setMaxUsed(false);
			try {
			 	// 桁区切りのカンマを除いて解析する.
				 float max = Float.parseFloat(text.replaceAll(",", ""));
				 model.setScope(Range.between(model.getScopeMin(), max));
			} catch (Exception ignored) { }
		}
	 }
	 
	 /**
	  * The word "min" sets isMinUsed and takes getMin as the lower end; any other text clears
	  * isMinUsed. Parsing runs in both cases: for "min" it throws, and the catch keeps the range
	  * just set.
	  */
	 final void applyMinScope() {
		 String text = minTextField.getText();
		if (text.equals("min")) {
			model.setMinUsed(true);
			model.setScope(Range.between(model.getMin(), model.getScopeMax()));
		} else {
			model.setMinUsed(false);
		}
		try {
			float min = Float.parseFloat(text.replaceAll(",", ""));
			model.setScope(Range.between(min, model.getScopeMax()));
		} catch (Exception ignored) { }
	}

	/**
	 * Non-numeric text is ignored and the interval stays as it was; no range check is made here.
	 */
	final void applyMajorTickInterval() {
		String text = majorTickTextField.getText();
		try {
			float majorTickInterval = Float.parseFloat(text.replaceAll(",", ""));
			model.setMajorTicksInterval(majorTickInterval);
		} catch (Exception ignored) { }
	}

	/**
	 * Empty text, zero, a negative value and unparsable text all disable minor ticks; only a
	 * positive number such as "0.5" enables them and sets that interval.
	 */
	final void applyMinorTickInterval() {
		String text = minorTickTextField.getText();
		if (text == null || text.isEmpty()) {
			model.setMinorTicksEnabled(false);
			return;
		}
		try {
			float minorTickInterval = Float.parseFloat(text.replaceAll(",", ""));
			if (0 < minorTickInterval) {
				model.setMinorTicksEnabled(true);
				model.setMinorTicksInterval(minorTickInterval);
			} else {
				model.setMinorTicksEnabled(false);
			}
		} catch (Exception ex) { // Float.parseFloat() が原因の exception
			model.setMinorTicksEnabled(false);
		}
	}

	/**
	 * Returns the <code>SignalAxisModel</code> edited by this editor.
	 */
	public SignalAxisModel getModel() {
		return model;
	}
	
	/**
	 * Returns the <code>SignalAxisModel</code> edited by this editor.
	 */
	@Override
	public SignalAxisModel getSelectedModel() {
		return model;
	}

	@Override
	public void setSelectedModel(SignalAxisModel model) {
		Validate.notNull(model, "model is null");
		SignalAxisModel old = this.model;
		// The instance is stored as given, without cloning, and the text fields are refreshed
		// from it.
		this.model = model;
		updateFromModel();
		// updateFromModel leaves the minor field untouched when minor ticks are off, so it is
		// cleared here instead of showing the previous model's interval.
		if (!model.isMinorTicksEnabled()) {
			minorTickTextField.setText("");
		}
		// Listeners receive the previous and new instances; since the new one is stored uncloned,
		// later edits also change the caller's object.
		firePropertyChange("selectedModel", old, model);
	}

	/**
	 * Adds a listener for the preview button to this axis editor.
	 * 
	 * @param listener
	 *            The listener to add.
	 * @see #removePreviewActionListener(ActionListener)
	 */
	@Override
	public void addPreviewActionListener(ActionListener listener) {
		// Adding the same listener twice registers it twice; each remove call takes out one entry.
		listenerList.add(ActionListener.class, listener);
	}
	
	/**
	 * Removes a listener from this axis editor.
	 * 
	 * @param listener
	 *            The listener to remove.
	 * @see #addPreviewActionListener(ActionListener)
	 */
	@Override
	public void removePreviewActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	/**
	 * Creates and displays the dialog window of this axis editor. This method can be called from any thread.
	 * 
	 * @param component
	 *            A component that determines which frame or dialog that will be the parent of the dialog window.
	 * @param where
	 *            The position of the dialog window relative to <code>component</code> (<code>null</code> to center it on the component).
	 * 
	 * @return The return value set while the dialog was showing, or -1.
	 */
	@Override
	public int showDialog(Component component, Point where) {
		// Already on the event dispatch thread, the dialog is shown directly; elsewhere
		// invokeAndWait runs it there and blocks this thread until the modal dialog closes. If
		// invokeAndWait throws, rc[0] keeps its initial 0, which is returned.
		if (SwingUtilities.isEventDispatchThread()) {
			return showAtPoint(component, where);
		} else {
			final int[] rc = new int[1];
			try {
				SwingUtilities.invokeAndWait(() -> rc[0] = showAtPoint(component, where));
			} catch (InterruptedException | InvocationTargetException e) {
			}
			return rc[0];
		}
	}

	@Override
	public int showDialog(Component component) {
		// The cast selects the Point overload, whose null location leaves the dialog centered on
		// the component.
		return showDialog(component, (Point) null);
	}

	@Override
	public int showDialog(Component component, int where) {
		if (SwingUtilities.isEventDispatchThread()) {
			return showAtPosition(component, where);
		} else {
			final int[] rc = new int[1];
			try {
				SwingUtilities.invokeAndWait(() -> rc[0] = showAtPosition(component, where));
			} catch (InterruptedException | InvocationTargetException ignored) { }
			return rc[0];
		}
	}
	
	/**
	 * dialog.setVisible(true) blocks until the modal dialog closes, so the cleanup and return
	 * below run only after it is closed. returnValue is reset to -1 before showing so a previous
	 * dialog's result is not returned.
	 */
	private int showAtPoint(Component component, Point where) {
		dialog = createDialog(component);
		dialog.addWindowListener(new AxisEditorWindowCloseAdapter(this));
		returnValue = -1;
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		if (where != null) {
			// convertPointToScreen changes its argument in place, so working on a copy leaves the
			// caller's Point alone while the component-relative offset becomes screen coordinates.
			Point p = (Point) where.clone();
			SwingUtilities.convertPointToScreen(p, component);
			dialog.setLocation(p);
		}
		dialog.setVisible(true);
		// Removing the content detaches this editor before disposal, and dialog is then cleared so
		// no closed window stays referenced.
		dialog.removeAll();
		dialog.dispose();
		dialog = null;
		return returnValue;
	}
	
	private int showAtPosition(Component component, int area) {
		dialog = createDialog(component);
		dialog.addWindowListener(new AxisEditorWindowCloseAdapterAlt(this));
		returnValue = -1;
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Point where = null;
		// Places the dialog outside the given side of the component, centered along it and PADDING
		// away; sizes are valid because createDialog already packed the dialog. For example, a
		// 200-wide component and a 120-wide dialog with SOUTH give x = (200 - 120) / 2 = 40 and y
		// = height + 8. Any other value leaves where null and keeps the centering from
		// createDialog.
		switch (area) {
			case SwingConstants.NORTH: where = new Point((component.getWidth() - dialog.getWidth()) / 2, -dialog.getHeight() - PADDING);
						break;
			case SwingConstants.EAST:  where = new Point(component.getWidth() + PADDING, (component.getHeight() - dialog.getHeight()) / 2);
						break;
			case SwingConstants.SOUTH: where = new Point((component.getWidth() - dialog.getWidth()) / 2, component.getHeight() + PADDING);
						break;
			case SwingConstants.WEST:  where = new Point(-dialog.getWidth() - PADDING, (component.getHeight() - dialog.getHeight()) / 2);
						break;
		}
		if (where != null) {
			SwingUtilities.convertPointToScreen(where, component);
			dialog.setLocation(where);
		}

		dialog.setVisible(true);
		dialog.removeAll();
		dialog.dispose();
		dialog = null;
		return returnValue;
	}

	private JDialog createDialog(Component component) {
		JDialog result;
		// windowForComponent returns null when the component is not in a window, and the dialog
		// then has no owner.
		Window ancestor = SwingUtilities.windowForComponent(component);
		if (ancestor instanceof Frame) {
			result = new JDialog(ancestor, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		} else {
			result = new JDialog(ancestor, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		}
		// Look-and-feel decorations are applied only when both the default setting and the current
		// look and feel allow them.
		if (JDialog.isDefaultLookAndFeelDecorated() && UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
			result.getRootPane().setWindowDecorationStyle(JRootPane.QUESTION_DIALOG);
		}
		result.setLayout(new BorderLayout());
		// Adding this component here moves it into the new dialog's content.
		result.add(this, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		result.add(buttonPanel, BorderLayout.SOUTH);
		previewAction = new PreviewAction(this);
		buttonPanel.add(new JButton(previewAction));

		saveAction = new SaveAction(this);
		JButton btn = new JButton(saveAction);
		buttonPanel.add(btn);

		// The previous dialog's submit handler is removed first, so each field keeps exactly one
		// handler bound to the current save button however many times the dialog is shown.
		if (textFieldSubmitHandler != null) {
			maxTextField.removeActionListener(textFieldSubmitHandler);
			minTextField.removeActionListener(textFieldSubmitHandler);
			majorTickTextField.removeActionListener(textFieldSubmitHandler);
			minorTickTextField.removeActionListener(textFieldSubmitHandler);
		}
		textFieldSubmitHandler = new ButtonClickListener(btn);
		maxTextField.addActionListener(textFieldSubmitHandler);
		minTextField.addActionListener(textFieldSubmitHandler);
		majorTickTextField.addActionListener(textFieldSubmitHandler);
		minorTickTextField.addActionListener(textFieldSubmitHandler);

		cancelAction = new CancelAction(this);
		btn = new JButton(cancelAction);
		buttonPanel.add(btn);
		// register the ESCAPE keystroke for the cancel button
		KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		// The third argument makes ESCAPE act on key release; registering the same keystroke again
		// replaces the earlier binding.
		this.registerKeyboardAction(cancelAction, esc, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// pack sizes the dialog before setLocationRelativeTo, so centering uses its real size;
		// showAtPoint and showAtPosition may then move it.
		result.pack();
		result.setLocationRelativeTo(component);

		// mark the cancel action selected and give its button the focus
		cancelAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
		btn.requestFocusInWindow();
		return result;
	}
}
