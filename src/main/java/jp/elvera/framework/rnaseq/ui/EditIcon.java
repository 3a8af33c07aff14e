/*
 * Paints a 16 by 16 pixel glyph made of two filled outlines, each point offset by the x and y
 * given to paintIcon so the glyph lands at the caller's origin. The fill uses the paint passed to
 * the constructor, or the graphics' current paint when that is null, and the earlier paint is put
 * back after drawing.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.Icon;

/**
 * This class represents the icon of edit.
 */
public class EditIcon implements Icon {

  /**
   * Null means the paint already set on the graphics is used.
   */
  private final Paint fillPaint;

  public EditIcon() {
    this(null);
  }

  public EditIcon(Paint fillPaint) {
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
    Path2D.Float editPath = new Path2D.Float();
    // First outline is a slanted band running from the lower-left corner at (2, 14) up to about
    // (12.3, 6.7) in icon space.
    editPath.moveTo(12.299331f + x, 6.740497f + y);
    editPath.lineTo(9.299526f + x, 3.7406921f + y);
    editPath.lineTo(2.0f + x, 10.999351f + y);
    editPath.lineTo(2.0f + x, 13.999156f + y);
    editPath.lineTo(4.999805f + x, 13.999156f + y);
    editPath.lineTo(12.299331f + x, 6.740497f + y);
    editPath.closePath();
    // Second outline is a separate rounded piece near the top-right corner; its lower edge runs
    // parallel to the band's upper edge, one pixel over, so the two pieces stay apart.
    editPath.moveTo(14.799169f + x, 4.2406597f + y);
    editPath.curveTo(15.120277f + x, 3.9195204f + y, 15.120277f + x, 3.0618963f + y, 14.799169f + x, 2.740757f + y);
    editPath.lineTo(13.299266f + x, 1.2408545f + y);
    editPath.curveTo(12.978158f + x, 0.91971517f + y, 12.120472f + x, 0.91971517f + y, 11.799363f + x, 1.2408545f + y);
    editPath.lineTo(10.299461f + x, 2.740757f + y);
    editPath.lineTo(13.299266f + x, 5.740562f + y);
    editPath.lineTo(14.799169f + x, 4.2406597f + y);
    editPath.closePath();
    g2.fill(editPath);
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
