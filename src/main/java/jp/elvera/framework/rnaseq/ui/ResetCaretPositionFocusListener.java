package jp.elvera.framework.rnaseq.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

/**
 * This class represents the focus listener to reset the caret position and set the path from the root directory.
 */
public class ResetCaretPositionFocusListener implements FocusListener {

  @Override
  public void focusLost(FocusEvent e) {
    JTextComponent textComponent = (JTextComponent) e.getSource();

    // Sets the position of caret as 0.
    textComponent.setCaretPosition(0);
  }

  @Override
  public void focusGained(FocusEvent e) {
    JTextComponent textComponent = (JTextComponent) e.getSource();

    // Selects all text in the text field when it gets the focus.
    textComponent.selectAll();
  }
}
