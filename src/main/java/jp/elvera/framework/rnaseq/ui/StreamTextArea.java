package jp.elvera.framework.rnaseq.ui;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents the text area to print the output written to its stream.
 */
public class StreamTextArea extends JTextArea {

  private static final Logger logger = Logger.getLogger(StreamTextArea.class.getName());

  /**
   * Writes collect in this stream and appear in the area only when flush() is called.
   */
  private final StreamTextAreaOutputStream out = new StreamTextAreaOutputStream(this);

  /**
   * Constructs a text area with specified number of rows and columns.
   *
   * @param rows    the number of rows >= 0
   * @param columns the number of columns >= 0
   */
  public StreamTextArea(int rows, int columns) {
    super(rows, columns);
  }

  /**
   * Returns the output stream to show in the text area.
   *
   * @return the byte array output stream.
   */
  public ByteArrayOutputStream getOutputStream() {
    return out;
  }

  /**
   * Appends the buffered output to the text area, logs it and resets the output stream.
   */
  public void flush() {
    String text = out.toString();
    append(text);
    // Strips one trailing line break for the log only. The text area keeps it.
    logger.info(StringUtils.chomp(text));
    // Moving the caret to the end scrolls to the newest output.
    setCaretPosition(getDocument().getLength());
    // Clears the buffer, so the next flush appends only text written after this one.
    out.reset();
  }
}
