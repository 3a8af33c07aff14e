/*
 * Single-line field built on YappyTextField that paints a placeholder while empty, with a color
 * for this instance or the default.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Graphics;

public class PlaceholderTextField extends YappyTextField implements PlaceholderSupport {

  private Color placeholderColor;  // set null when no specific color for instance
  private String placeholder;

  public PlaceholderTextField(String placeholder) {
    super();
    this.placeholder = placeholder;
  }

  @Override
  public String getPlaceholder() {
    return placeholder;
  }

  @Override
  public Color getPlaceholderColor() {
    return placeholderColor == null ? defaultPlaceholderColor : placeholderColor;
  }

  /**
   * Passing null goes back to defaultPlaceholderColor, and the fired event then reports null as
   * the new value.
   */
  public void setPlaceholderColor(Color newValue) {
    Color oldValue = this.placeholderColor;
    this.placeholderColor = newValue;
    firePropertyChange("placeholderColor", oldValue, this.placeholderColor);
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // The placeholder is painted over the field only while the text is empty; a space counts as
    // text.
    if (getText().isEmpty()) {
      paintPlaceholder(g);
    }
  }
}  // class
