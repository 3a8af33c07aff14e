package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.Validate;

/**
 * A Dialog which shows the progress of the Java Swing background tasks defined
 * in {@link SwingWorker}.
 * 
 */
public class ProgressDialog extends JDialog {

	/**
	 * Progress bar
	 */
	private JProgressBar progressBar;
	/**
	 * label component
	 */
	private JLabel messageLabel;
	/**
	 * Task worker
	 */
	final SwingWorker worker;

	/**
	 * Creates a new Java Swing background task progress dialog.
	 * 
	 * @param owner
	 *            the owner {@link Frame} of the dialog.
	 * @param worker
	 *            a {@link SwingWorker} which dialog will monitor the progress
	 *            of. This must not be <code>null</code>.
	 */
	public ProgressDialog(Frame owner, SwingWorker worker) {
		// Modal, so setVisible on this dialog blocks the caller until the dialog is disposed.
		super(owner, "Progress\u2026", true);

		// A null worker is rejected here with a NullPointerException.
		Validate.notNull(worker);
		this.worker = worker;

		this.buildLayout();
		// Listeners are bound after the layout is built because they write to messageLabel and
		// progressBar.
		this.bindListeners();
	}

	private void buildLayout() {
		// Set dialog closed operation.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Create top levels component.
		final JComponent contentPane = (JComponent) this.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPane.setLayout(new BorderLayout());
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		contentPane.add(mainPanel);

		// Create message label.
		this.messageLabel = new JLabel();
		mainPanel.add(this.messageLabel);
		this.messageLabel.setAlignmentX(LEFT_ALIGNMENT);

		// Create progress bar.
		this.progressBar = new JProgressBar();
		mainPanel.add(this.progressBar);
		this.progressBar.setAlignmentX(LEFT_ALIGNMENT);

		// Create buttons component.
		final JPanel buttonPanel = new JPanel();
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		buttonPanel.add(Box.createHorizontalGlue());

		final JButton cancelButton = new JButton(new ProgressDialogCancelAction(
				this));
		buttonPanel.add(cancelButton);
	}

	/**
	 * Bind event listeners.
	 */
	private void bindListeners() {
		// SwingWorker delivers its bound property changes on the event dispatch thread, so the
		// components can be updated directly.
		this.worker.addPropertyChangeListener((PropertyChangeEvent event) -> {
			switch (event.getPropertyName()) {
			case "progress":
				// Progress values go through setProgressValue, which throws for anything outside 0
				// to 100.
				setProgressValue((int) event.getNewValue());
				break;
			case "message":
				// A null message shows as the text "null".
				messageLabel.setText(Objects.toString(event.getNewValue()));
				break;
			case "state":
				if (Objects.equals(SwingWorker.StateValue.DONE,
						event.getNewValue())) {
					// Closes the dialog once the task finishes. Cancelling in dispose then has no
					// effect on a task that is already done.
					ProgressDialog.this.dispose();
				}
				break;
			default:
				break;
			}
		});

		this.addWindowListener(new ProgressDialogOpenListener(this));
	}

	/**
	 * Disposes the dialog and cancels the task, interrupting it if running.
	 */
	@Override
	public void dispose() {
		// Closing the window also lands here, because of DISPOSE_ON_CLOSE. Closing therefore
		// always cancels the task, and the running thread may be interrupted.
		super.dispose();
		this.worker.cancel(true);
	}

	/**
	 * Update the progress value on the progress bar.
	 * 
	 * @param value
	 *            the progress value.
	 */
	private void setProgressValue(int value) {
		// Throws IllegalArgumentException if the value is out of range.
		Validate.inclusiveBetween(0, 100, value);
		this.progressBar.setValue(value);
	}
}
