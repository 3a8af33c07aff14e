package jp.elvera.framework.rnaseq.ui;

import java.io.File;

import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.ui.AbstractFileTransferHandler;

/**
 * This class represents the transfer handler to set the path to readable file dropped into the file transferable.
 */
public class ReadableFileTransferHandler extends AbstractFileTransferHandler {

  private final String[] extensions;

  /**
   * Constructs a new transfer handler.
   *
   * @param textField  the text field to set the path by dragging and dropping file from the another application.
   * @param extensions the extensions acceptable.
   */
  public ReadableFileTransferHandler(JTextComponent textField, String... extensions) {
    super(textField);
    // The varargs array is stored as given, so a caller that changes it later changes what drops
    // are accepted.
    this.extensions = extensions;
  }

  @Override
  protected boolean accept(File file) {
    // Directories are not accepted; only files PathUtils accepts with these extensions.
    return PathUtils.isValidReadableFile(file.getPath(), extensions);
  }
}
