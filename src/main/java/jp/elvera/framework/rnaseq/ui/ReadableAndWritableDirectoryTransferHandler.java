package jp.elvera.framework.rnaseq.ui;

import java.io.File;

import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.ui.AbstractFileTransferHandler;

/**
 * This class represents the transfer handler to set the path to the existing directory  dropped into the file transferable.
 */
public class ReadableAndWritableDirectoryTransferHandler extends AbstractFileTransferHandler {

  /**
   * Constructs a new transfer handler.
   *
   * @param textField the text field to set the path by dragging and dropping file from the another application.
   */
  public ReadableAndWritableDirectoryTransferHandler(JTextComponent textField) {
    super(textField);
  }

  @Override
  protected boolean accept(File file) {
    // The dropped item itself must be a directory that PathUtils accepts as readable and writable.
    // Ordinary files are refused.
    return PathUtils.isValidReadableAndWritableDirectory(file.getPath());
  }
}
