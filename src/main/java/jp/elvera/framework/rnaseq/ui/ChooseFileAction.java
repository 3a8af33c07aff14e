package jp.elvera.framework.rnaseq.ui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * This class represents the action to choose a file.
 */
public class ChooseFileAction extends AbstractAction {

  /**
   * The text component receives the chosen path and is also the parent of the open dialog.
   */
  private final JTextComponent component;
  private final FileFilter fileFilter;

  /**
   * Constructs a new action.
   *
   * @param component  the text component to input the path of the selected file.
   * @param fileFilter the file filter used by the file chooser.
   */
  public ChooseFileAction(JTextComponent component, FileFilter fileFilter) {
    super(String.format("Choose%s", FrameworkComponentUtilities.ELLIPSIS));
    this.component = component;
    this.fileFilter = fileFilter;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    JFileChooser fileChooser = new AdvancedFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setMultiSelectionEnabled(false);
    // Hides the accept-all filter, so only the given filter is offered.
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.addChoosableFileFilter(fileFilter);
    if (fileChooser.showOpenDialog(component) == JFileChooser.APPROVE_OPTION) {
      File selectedFile = fileChooser.getSelectedFile();
      if (selectedFile != null) {
        component.setText(selectedFile.getAbsolutePath());
      }
    }
    // Runs even when the dialog is cancelled, so the field always gets its text selected and the
    // focus back.
    component.selectAll();

    // Sets the caret position to 0 to show the path from the root directory.
    component.setCaretPosition(0);
    component.requestFocus();
  }
}
