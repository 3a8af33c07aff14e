/*
 * Modal progress dialog driven by a SwingWorker's property changes: "progress" moves the bar,
 * "message" replaces the label text, and a DONE "state" closes the dialog. Every dispose also
 * cancels the worker, so the window and the task end together. The Cancel action and the window
 * listener are handed this dialog to act on.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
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

public class ProgressDialog extends JDialog {

  private JProgressBar progressBar;
  private JLabel messageLabel;
  final SwingWorker worker;

  public ProgressDialog(Frame owner, SwingWorker worker) {
    super(owner, "Progress…", true);
    Validate.notNull(worker);

    this.worker = worker;
    buildLayout();
    addListeners();
  }

  private void buildLayout() {
    JComponent content = (JComponent) getContentPane();
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    content.setLayout(new BorderLayout());

    JPanel main = new JPanel();
    main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
    main.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
    content.add(main);

    messageLabel = new JLabel();
    main.add(messageLabel);
    messageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

    progressBar = new JProgressBar();
    main.add(progressBar);
    progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);

    JPanel buttons = new JPanel();
    content.add(buttons, BorderLayout.SOUTH);
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));

    buttons.add(Box.createHorizontalGlue());
    buttons.add(new JButton(new ProgressDialogCancelAction(this)));

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }

  private void addListeners() {
    // "message" is not a property SwingWorker fires itself, so the worker must publish it with
    // firePropertyChange. Objects.toString shows a null value as "null".
    worker.addPropertyChangeListener((e) -> {
      switch (e.getPropertyName()) {
        case "progress":
          setProgressValue((int) e.getNewValue());
          break;

        case "message":
          messageLabel.setText(Objects.toString(e.getNewValue()));
          break;

        case "state":
          if (Objects.equals(SwingWorker.StateValue.DONE, e.getNewValue())) {
            dispose();
          }
          break;

      }
    });

    addWindowListener(new ProgressDialogWindowListener(this));
  }

  @Override
  public void dispose() {
    super.dispose();
    // cancel(true) may interrupt a running worker. On a worker that has already finished, as when
    // DONE triggered this dispose, it has no effect.
    worker.cancel(true);
  }

  private void setProgressValue(int value) {
    // Throws IllegalArgumentException outside 0 to 100, the same range SwingWorker.setProgress
    // accepts.
    Validate.inclusiveBetween(0, 100, value);
    progressBar.setValue(value);
  }
}
