/*
 * Paints a filled 10 by 10 square inset 3 pixels from each side of a 16 by 16 box at the caller's
 * x and y, using the constructor's paint or, when that is null, the current paint.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * This class represents the icon of stop.
 */
public class StopIcon implements Icon {

  private final Paint fillPaint;

  public StopIcon() {
    this(null);
  }

  public StopIcon(Paint fillPaint) {
    this.fillPaint = fillPaint;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Paint prev;
    prev = g2.getPaint();
    if (fillPaint != null) {
      g2.setPaint(fillPaint);
    }
    g2.fillRect(x + 3, y + 3, 10, 10);
    // Restores the caller's paint so later drawing with the same graphics is not tinted by this
    // icon.
    g2.setPaint(prev);
  }

  @Override
  public int getIconWidth() {
    return 16;
  }

  @Override
  public int getIconHeight() {
    return 16;
  }
}
