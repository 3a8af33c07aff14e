/*
 * Paints a 16 by 16 pixel glyph at the caller's x and y: a 3 by 11 bar on the left and a pointed
 * shape to its right, both filled with the constructor's paint or, if that is null, the current
 * paint, which is restored afterwards.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.Icon;

/**
 * This class represents the icon of resume.
 */
public class ResumeIcon implements Icon {

  private final Paint fillPaint;

  public ResumeIcon() {
    this(null);
  }

  public ResumeIcon(Paint fillPaint) {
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
    Path2D.Float path = new Path2D.Float();
    // The shape has a flat left edge from (8, 2) to (8, 13), runs to 8.583 along top and bottom,
    // and comes to a point at (15, 7.5).
    path.moveTo(x + 8, y + 2);
    path.lineTo(x + 8.583f, y + 2);
    path.lineTo(x + 15, y + 7.5f);
    path.lineTo(x + 8.583f, y + 13);
    path.lineTo(x + 8, y + 13);
    path.closePath();
    g2.fill(path);
    g2.fill(new Rectangle(x + 3, y + 2, 3, 11));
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
