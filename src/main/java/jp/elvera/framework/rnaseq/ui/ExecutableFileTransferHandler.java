package jp.elvera.framework.rnaseq.ui;

import java.io.File;

import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.ui.AbstractFileTransferHandler;

/**
 * This class represents the transfer handler to set the path to executable file dropped into the file transferable.
 */
public class ExecutableFileTransferHandler extends AbstractFileTransferHandler {

  /**
   * Constructs a new transfer handler.
   *
   * @param textField the text field to set the path by dropping file from the another application.
   */
  public ExecutableFileTransferHandler(JTextComponent textField) {
    super(textField);
  }

  @Override
  protected boolean accept(File file) {
    // Directories are not let through here, unlike the file filter. A drop is taken only if
    // PathUtils accepts the path as an executable file.
    return PathUtils.isValidExecutableFile(file.getPath());
  }
}
