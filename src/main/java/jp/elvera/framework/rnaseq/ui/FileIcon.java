/*
 * Paints a 16 by 16 pixel page glyph at the caller's x and y: a corner triangle and a six-point
 * page polygon are filled, then three one-pixel strips are cleared across the page. The fill uses
 * the constructor's paint, or the current paint when that is null, and the prior paint is
 * restored.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * This class represents the icon of text file.
 */
public class FileIcon implements Icon {

  private final Paint fillPaint;

  public FileIcon() {
    this(null);
  }

  public FileIcon(Paint fillPaint) {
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
    Polygon top = new Polygon(new int[]{x + 7, x + 3, x + 7}, new int[]{y + 1, y + 5, y + 5}, 3);
    g2.fill(top);
    Polygon bottom = new Polygon(new int[]{x + 8, x + 8, x + 3, x + 3, x + 13, x + 13}, new int[]{y + 1, y + 6, y + 6, y + 15, y + 15, y + 1}, 6);
    g2.fill(bottom);
    // clearRect fills with the graphics' background color rather than the paint, so these strips
    // show that color; they are 6, 6 and 4 pixels wide at rows 8, 10 and 12.
    g2.clearRect(x + 5, y + 8, 6, 1);
    g2.clearRect(x + 5, y + 10, 6, 1);
    g2.clearRect(x + 5, y + 12, 4, 1);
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
