/*
 * Collects text written to a byte stream and, on flush, moves it into the text area and the log.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

public class StreamTextArea extends JTextArea {

	private static final Logger logger = Logger.getLogger(StreamTextArea.class.getName());
	private final TextAreaOutputStream out = new TextAreaOutputStream(this);

	public StreamTextArea(int rows, int columns) {
		super(rows, columns);
	}

	public ByteArrayOutputStream getOutputStream() {
		return out;
	}

	/**
	 * The buffered text is appended, logged without its trailing line break, and the caret moved
	 * to the end to scroll to it; reset then empties the buffer so the next flush does not repeat
	 * it.
	 */
	public void flush() {
		String output = out.toString();
		append(output);
		logger.info(StringUtils.chomp(output));
		setCaretPosition(getDocument().getLength());
		out.reset();
	}

}
