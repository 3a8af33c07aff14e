package jp.elvera.framework.rnaseq.ui;

import java.util.Objects;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.ui.YappyTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents the input verifier to check the path to executable file.
 */
public class ExecutableFileInputVerifier extends InputVerifier {

  private final String fieldLabel;
  private String lastText;

  public ExecutableFileInputVerifier(YappyTextField field, String fieldLabel) {
    this.fieldLabel = fieldLabel;
    lastText = field.getText();
    // Keeps lastText in step with every "text" property change the field fires, so text set that
    // way counts as already checked.
    field.addPropertyChangeListener("text", e -> lastText = ((JTextComponent) e.getSource()).getText());
  }

  @Override
  public boolean verify(JComponent input) {
    // A field that is not showing always passes, so focus is never held by a hidden field.
    if (!input.isShowing()) {
      // this field is not showing.
      return true;
    }
    JTextComponent textField = (JTextComponent) input;
    String text = textField.getText();
    if (StringUtils.isEmpty(text)) {
      return true;
    }
    // Unchanged text that passed is not checked again. A refused text is validated again on each
    // try.
    if (Objects.equals(text, lastText)) {
      return true;
    } else {
      lastText = text;
    }
    if (PathUtils.validateExecutableFilePath(textField, fieldLabel)) {
      return true;
    }
    lastText = null;
    return false;
  }
}
