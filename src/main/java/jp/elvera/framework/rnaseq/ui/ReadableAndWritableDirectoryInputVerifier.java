package jp.elvera.framework.rnaseq.ui;

import java.util.Objects;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.ui.YappyTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents the input verifier to check the path to the exists directory.
 */
public class ReadableAndWritableDirectoryInputVerifier extends InputVerifier {

  /**
   * Protected, so subclasses can read or reset the last checked text.
   */
  protected String lastValue;

  public ReadableAndWritableDirectoryInputVerifier(YappyTextField field) {
    lastValue = field.getText();
    // Text set through a fired "text" property change counts as already checked.
    field.addPropertyChangeListener("text", e -> lastValue = ((JTextComponent) e.getSource()).getText());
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
    // Text that passed is not validated again until it changes. A refused text is validated
    // again on each try.
    if (Objects.equals(text, lastValue)) {
      return true;
    } else {
      lastValue = text;
    }
    if (PathUtils.validateReadableAndWritableDirectoryPath(textField)) {
      return true;
    }
    lastValue = null;
    return false;
  }
}
