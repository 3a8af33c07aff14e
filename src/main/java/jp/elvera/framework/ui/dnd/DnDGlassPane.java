/*
 * Paints a half-transparent ghost image of a dragged item on one glass pane that all callers share
 * through getGlassPane. Callers set the image, its screen position and the grab offset. On each
 * paint, paintComponent converts that position into the pane's own coordinates. It draws nothing
 * while the image is null or the pane is not showing.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * ドラッグ・アンド・ドロップ中のゴースト画像を描画するグラス・ペインです。<br>
 * 全ウィンドウで一つのインスタンスを共有します。
 */
public class DnDGlassPane extends JComponent {

  /**
   * The instance is created when the class loads, and the private constructor makes it the only
   * one.
   */
  private static final DnDGlassPane GLASS_PANE = new DnDGlassPane();

  /** ゴースト画像の不透明度 */
  private static final float GHOST_ALPHA = 0.5f;

  private final CellRendererPane cellRendererPane = new CellRendererPane();

  /** ゴースト画像の左上位置（screen座標） */
  private Point point = new Point();

  /** 画像内でマウスが掴んだ位置 */
  private Point mouseOffset = new Point();

  private BufferedImage draggedImage;

  private DnDGlassPane() {
    setOpaque(false);
  }

  /**
   * 共有のグラス・ペインを取得します。
   *
   * @return グラス・ペイン
   */
  public static DnDGlassPane getGlassPane() {
    return GLASS_PANE;
  }

  public Point getMouseOffset() {
    return mouseOffset;
  }

  public void setMouseOffset(final Point mouseOffset) {
    this.mouseOffset = mouseOffset;
  }

  /**
   * ゴースト画像の位置を設定します。
   *
   * @param point screen座標
   */
  public void setPoint(final Point point) {
    this.point = point;
  }

  /**
   * ゴースト画像を設定します。nullの場合は何も描画しません。
   *
   * @param draggedImage ゴースト画像
   */
  public void setDraggedImage(final BufferedImage draggedImage) {
    this.draggedImage = draggedImage;
  }

  /**
   * ゴースト画像の作成に使うセル描画ペインを取得します。
   *
   * @return セル描画ペイン
   */
  public CellRendererPane getCellRendererPane() {
    return cellRendererPane;
  }

  @Override
  protected void paintComponent(final Graphics g) {
    if (draggedImage == null || !isShowing()) {
      return;
    }
    // The point is kept in screen coordinates and converted here.
    final Point p = new Point(point);
    SwingUtilities.convertPointFromScreen(p, this);
    // Drawing on a copy of the Graphics keeps the alpha composite out of the context that later
    // painting uses.
    final Graphics2D g2 = (Graphics2D) g.create();
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, GHOST_ALPHA));
    // The image's top-left corner is placed at the converted point, and mouseOffset plays no part
    // in painting.
    g2.drawImage(draggedImage, p.x, p.y, null);
    g2.dispose();
  }
}
