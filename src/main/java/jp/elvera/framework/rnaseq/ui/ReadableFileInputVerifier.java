package jp.elvera.framework.rnaseq.ui;

import java.util.Objects;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.ui.YappyTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents the input verifier to check the path to the readable file.
 */
public class ReadableFileInputVerifier extends InputVerifier {

  private final String fieldLabel;
  private final String[] extensions;
  private String lastText;

  public ReadableFileInputVerifier(YappyTextField field, String fieldLabel, String... extensions) {
    this.fieldLabel = fieldLabel;
    this.extensions = extensions;
    lastText = field.getText();
    // Keeps lastText in step with fired "text" changes, so a path set that way is not validated
    // again.
    field.addPropertyChangeListener("text", e -> lastText = ((JTextComponent) e.getSource()).getText());
  }

  @Override
  public boolean verify(JComponent input) {
    // A hidden field always passes.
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
    if (PathUtils.validateReadableFilePath(textField, fieldLabel, extensions)) {
      return true;
    }
    lastText = null;
    return false;
  }
}
