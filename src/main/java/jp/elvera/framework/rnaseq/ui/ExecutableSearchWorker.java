/*
 * Runs the executable search on a background thread and applies its result to a path field on the
 * event thread. done() first re-enables the Find button and clears the status text, then drops the
 * result if the field is hidden or its text changed since the search began, or, for python3, if
 * the path hint changed. No match shows a status message and, if asked, a dialog naming what to
 * install. Otherwise a candidate is written to the field directly or picked through
 * chooseExecutable.
 */
package jp.elvera.framework.rnaseq.ui;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import jp.elvera.framework.ui.YappyTextField;

import org.apache.commons.lang3.SystemUtils;

public class ExecutableSearchWorker extends SwingWorker<List<String>, Void> {

	final String programName;
	final String pathHint;
	final JButton findButton;
	final JLabel statusLabel;
	final YappyTextField pathField;
	final String originalText;

	final boolean python3Only;
	final Supplier<String> currentPathHintSupplier;
	final JPanel optionsPanel;
	final boolean showErrorDialog;

	public ExecutableSearchWorker(String programName, String pathHint, JButton findButton, JLabel statusLabel, YappyTextField pathField, String originalText,
			boolean python3Only, Supplier<String> currentPathHintSupplier, JPanel optionsPanel, boolean showErrorDialog) {
		super();
		this.programName = programName;
		this.pathHint = pathHint;
		this.findButton = findButton;
		this.statusLabel = statusLabel;
		this.pathField = pathField;
		this.originalText = originalText;
		this.python3Only = python3Only;
		this.currentPathHintSupplier = currentPathHintSupplier;
		this.optionsPanel = optionsPanel;
		this.showErrorDialog = showErrorDialog;
	}

	protected List<String> findCandidates() {
		return ExecutableLocator.findExecutables(programName, pathHint);
	}

	@Override
	protected List<String> doInBackground() {
		return findCandidates();
	}

	@Override
	protected void done() {
		findButton.setEnabled(true);
                statusLabel.setText("");
		// A stale result must not overwrite text the user has typed since the search started.
		if(!pathField.isShowing() || !originalText.equals(pathField.getText()))return;
		if(python3Only && !pathHint.equals(currentPathHintSupplier.get()))return;
		List<String> candidates;
		try {
			candidates = get();
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		} catch(ExecutionException e) {
			candidates = List.of();
		}
		if(candidates.isEmpty()) {
			statusLabel.setText("No match in search locations");
			optionsPanel.revalidate();
			if(showErrorDialog) {
				String location = SystemUtils.IS_OS_WINDOWS ? " in WSL" : "";
				String message = python3Only
						? "No Python 3 executable found" + location
								+ " was compatible with the selected hisat2-inspect.\nInstall an older Python 3 version" + location
								+ " that is compatible with your HISAT2 version, then click Find again or enter the executable path.\nFor HISAT2 2.2.1, use Python 3.11."
						: "Install Python 3 or enter the path to its executable.";
				JOptionPane.showMessageDialog(pathField, message);
			}
			return;
		}
		final String current = pathField.getText();
		// Outside python3 mode, one candidate is applied directly when the field is blank or
		// already holds it; a field holding another path, several candidates, or python3 mode
		// opens the chooser.
		final String selected = python3Only || candidates.size() != 1 || !current.isBlank() && !current.equals(candidates.getFirst())
				? ExecutableSearchActions.chooseExecutable(pathField, current, candidates)
				: candidates.getFirst();
		// A null choice leaves the field as it is; the caret moves to 0 so the start of a long
		// path is visible.
		if(selected != null && !selected.equals(pathField.getText())) {
			pathField.setText(selected);
			pathField.setCaretPosition(0);
		}
	}
}
