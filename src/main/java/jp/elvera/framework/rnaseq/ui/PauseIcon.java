/*
 * Paints two filled 3 by 11 bars at the caller's x and y inside a 16 by 16 box, using the
 * constructor's paint or, when that is null, the current paint, which is restored afterwards.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * This class represents the icon of pause.
 */
public class PauseIcon implements Icon {

  private final Paint fillPaint;

  public PauseIcon() {
    this(null);
  }

  public PauseIcon(Paint paint) {
    this.fillPaint = paint;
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
    // The bars start at x and x + 5, leaving a 2 pixel gap between them, and run from y + 2.5 to y
    // + 13.5.
    g2.fill(new Rectangle2D.Float(x, 2.5f + y, 3, 11));
    g2.fill(new Rectangle2D.Float(5 + x, 2.5f + y, 3, 11));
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
