/*
 * Paints a split pane divider by tiling a handle image, taken from the UIManager, along the
 * divider. Which image key is used depends on the divider's orientation. The constructor loads the
 * image once, and propertyChange reloads it after the base class has updated the orientation. Each
 * paint call lets the basic divider draw first and then lays the tiled image over it.
 */
package jp.elvera.framework.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * 区切りバー
 */
class TexturedSplitPaneDivider extends BasicSplitPaneDivider {
    private static final long serialVersionUID = -2594054563953565102L;

    /** 把持部のサイズ */
    private static final int handleSize = 16;

    /** 背景画像 */
    private Image trackImage;

    /**
     * コンストラクタ
     * @param ui UI
     */
    public TexturedSplitPaneDivider(final BasicSplitPaneUI ui) {
        super(ui);

        // デフォルト値を設定する
        FrameworkComponentUtilities.installDefaults();

        // Loaded after installDefaults() so the UIManager key is already registered. This starts
        // with the icon matching the current orientation, and propertyChange swaps it when the
        // orientation changes.
        trackImage = ((ImageIcon) UIManager.get(orientation == JSplitPane.VERTICAL_SPLIT ? "subio.dividerHandleIcon" : "subio.dividerHandleVerticalIcon")).getImage();
    }

    /**
     * プロパティを変更する
     * @param event イベント
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // The base class handles the split pane's orientation change first, so the orientation
        // field read below already holds the new value. The image is reloaded on every property
        // change, not only on orientation changes.
        super.propertyChange(event);

        if (orientation == JSplitPane.VERTICAL_SPLIT) {
            // Both keys must map to an ImageIcon, or the cast throws ClassCastException.
            trackImage = ((ImageIcon) UIManager.get("subio.dividerHandleIcon")).getImage();
        }
        else {
            trackImage = ((ImageIcon) UIManager.get("subio.dividerHandleVerticalIcon")).getImage();
        }
    }

    /**
     * 区切りバーを描画する
     * @param graphics グラフィックスオブジェクト
     */
    @Override
    public void paint(final Graphics graphics) {
        super.paint(graphics);

        // The image is copied into an ARGB BufferedImage because TexturePaint accepts only a
        // BufferedImage. Its size sets the size of each tile.
        final int width = trackImage.getWidth(null);
        final int height = trackImage.getHeight(null);
        final BufferedImage backgroundImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics backgroundImageGraphics = backgroundImage.getGraphics();
        backgroundImageGraphics.drawImage(trackImage, 0, 0, null);
        backgroundImageGraphics.dispose();
        final Rectangle backgroundBounds = new Rectangle(0, 0, width, height);

        //テクスチャペイントを作成する
        final Graphics2D g2D = (Graphics2D) graphics;
        final TexturePaint texturePaint = new TexturePaint(backgroundImage, backgroundBounds);
        g2D.setPaint(texturePaint);
        // A vertical split stacks its components, so the divider is a horizontal strip filled
        // across its full width at the image's height. For example, an 8x6 image on a 300 pixel
        // wide divider paints a 300x6 band that repeats every 8 pixels.
        if (orientation == JSplitPane.VERTICAL_SPLIT) {
            g2D.fillRect(backgroundBounds.x, backgroundBounds.y, getWidth(), backgroundBounds.height);
        }
        else {
            // A horizontal split gives a vertical strip, filled at the image's width down the full
            // divider height.
            g2D.fillRect(backgroundBounds.x, backgroundBounds.y, backgroundBounds.width, getHeight());
        }
    }
}
