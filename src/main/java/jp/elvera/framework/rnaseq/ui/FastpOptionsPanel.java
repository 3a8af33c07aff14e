package jp.elvera.framework.rnaseq.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jp.elvera.framework.rnaseq.task.FastpTask;

/** fastp のオプションを編集するパネル。初期値は {@link FastpTask#DEFAULT_FASTP_OPTIONS}。 */
public class FastpOptionsPanel extends JPanel {

	final JTextArea optionsArea = new JTextArea(FastpTask.DEFAULT_FASTP_OPTIONS, 3, 40);
	final JButton defaultButton = new JButton("Default");
	/** Set by OptionsEditListener on every change of the text. */
	boolean optionsEdited;

	public FastpOptionsPanel() {
		super(new BorderLayout(5, 0));
		optionsArea.setLineWrap(true);
		optionsArea.setWrapStyleWord(true);
		optionsArea.addKeyListener(new TextAreaKeyHandler(this, optionsArea));
		optionsArea.getDocument().addDocumentListener(new OptionsEditListener(this));
		defaultButton.addActionListener(e -> optionsArea.setText(FastpTask.DEFAULT_FASTP_OPTIONS));
		add(new JScrollPane(optionsArea), BorderLayout.CENTER);
		add(defaultButton, BorderLayout.EAST);
		refreshOptionsState();
	}

	/** fastp に渡すオプション文字列。 */
	public String getOptions() {
		return optionsArea.getText().strip();
	}

	/** The default button is enabled only while edited options differ from the default. */
	void refreshOptionsState() {
		defaultButton.setEnabled(optionsEdited && !FastpTask.DEFAULT_FASTP_OPTIONS.equals(getOptions()));
	}
}
