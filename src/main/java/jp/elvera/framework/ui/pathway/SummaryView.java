/*
 * Draws a thumbnail of the pathway's background image, or a "No Image" placeholder, scaled to the
 * stage's aspect ratio, and overlays the ViewRangeModel's current range as a translucent green
 * rectangle. It listens to the model's stage and range properties, and setPathway pushes the image
 * size into the model as the stage. The component hides itself until both a model and a pathway
 * are set. Painting records the thumbnail size and the range rectangle in package fields, and
 * paint draws draggingRectCache on top while it is set.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.lang3.Validate;

/**
 * <p>{@code SummaryView}は、パスウェイ表示領域の詳細度情報を表示するためのコンポーネントです。<p>
 * <p>{@link ViewRangeModel}の値に従い、パスウェイ全体からの詳細化された部分を表す矩形を描画します。</p>
 */
public class SummaryView extends JComponent {

    public static final String MODEL_PROPERTY = "model";

    /**
     * ビュー範囲を表す矩形の枠線色
     */
    private static final Color BORDER_COLOR = new Color(0, 176, 80);

    /**
     * ビュー範囲を表す領域の塗りつぶし色
     */
    private static final Color FILL_COLOR = new Color(0, 176, 80, 51);

    private static final Color PLACEHOLDER_TEXT_COLOR = Color.GRAY;

    private static final Color BACKGROUND_COLOR = Color.WHITE;

    private static final String NO_IMAGE_TEXT = "No Image";


    // Properties ==============================================================
    /**
     * ビュー範囲を表すモデル
     */
    ViewRangeModel viewRangeModel;

    /**
     * Listener instances are kept so that setModel can detach exactly the ones it attached.
     */
    private final SummaryRepaintListener2 stageChangeListener = new SummaryRepaintListener2(this);

    private final SummaryRepaintListener rangeChangeListener = new SummaryRepaintListener(this);

    /**
     * Size of the thumbnail last painted, in component pixels; written by paintComponent.
     */
    Dimension backgroundSizeCache;

    /**
     * Range rectangle last painted, in component pixels; written by paintComponent.
     */
    Rectangle rangeRectCache;

    /**
     * Extra rectangle that paint draws above everything while it is non-null.
     */
    Rectangle draggingRectCache;

    private IPathway pathway;


    /**
     * 指定された{@code ViewRangeModel}インスタンスを保持する新しい{@code SummaryView}インスタンスを作成します。
     *
     * @param model イベントを通知する{@code ViewRangeModel}インスタンス
     * @throws NullPointerException {@code model}が{@code null}の場合
     */
    public SummaryView(ViewRangeModel model) {
        Validate.notNull(model, "model is null");

        this.setModel(model);

        // One listener instance receives both button and motion events.
        RangeDragListener dragListener = new RangeDragListener(this);
        this.addMouseListener(dragListener);
        this.addMouseMotionListener(dragListener);
    }

    /**
     * このコンポーネントが現在保持しているビューの範囲情報を表すモデルを取得します。
     *
     * @return 現在のモデルインスタンス
     */
    public ViewRangeModel getModel() {
        return this.viewRangeModel;
    }

    public void setModel(ViewRangeModel viewRangeModel) {
        ViewRangeModel oldModel = this.viewRangeModel;
        // Detaching first stops the old model from repainting this view.
        if (null != oldModel) {
            oldModel.removePropertyChangeListener(ViewRangeModel.STAGE_PROPERTY, this.stageChangeListener);
            oldModel.removePropertyChangeListener(ViewRangeModel.RANGE_PROPERTY, this.rangeChangeListener);
        }

        if (null != viewRangeModel) {
            viewRangeModel.addPropertyChangeListener(ViewRangeModel.STAGE_PROPERTY, this.stageChangeListener);
            viewRangeModel.addPropertyChangeListener(ViewRangeModel.RANGE_PROPERTY, this.rangeChangeListener);
        }

        this.viewRangeModel = viewRangeModel;

        // Visibility follows isReady, so a view that has no pathway yet stays hidden.
        this.setVisible(this.isReady());

        this.repaint();

        this.firePropertyChange(MODEL_PROPERTY, oldModel, this.viewRangeModel);
    }

    public void setPathway(IPathway pathway) {
        this.pathway = pathway;

        this.refreshFromPathway();
    }

    public IPathway getPathway() {
        return this.pathway;
    }

    private void refreshFromPathway() {
        if (null != this.pathway && null != this.viewRangeModel) {
            Image backgroundImage = this.pathway.getBackgroundImage();

            if (null != backgroundImage) {
                // Setting the stage also resets the model's range to cover the whole stage.
                this.viewRangeModel.setStage(new Dimension(backgroundImage.getWidth(this), backgroundImage.getHeight(this)));
            }
        }

        this.setVisible(this.isReady());

        this.repaint();
    }

    /**
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // Drawing this in paint rather than paintComponent places the dragging rectangle above
        // borders and children as well.
        if (null == this.draggingRectCache) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(FILL_COLOR);
        g2.fill(this.draggingRectCache);

        g2.setPaint(BORDER_COLOR);
        g2.draw(this.draggingRectCache);
    }

    /**
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (!this.isReady()) {
            return;
        }

        int width = this.getWidth();
        int height = this.getHeight();

        if (this.isOpaque()) {
            g.setColor(this.getBackground());
            g.fillRect(0, 0, width, height);
        }

        Dimension stage = this.viewRangeModel.getStage();
        int surfaceWidth = stage.width;
        int surfaceHeight = stage.height;

        int paintWidth = width;
        int paintHeight = height;

        Image image = this.pathway.getBackgroundImage();
        // Fits the stage into the component keeping its aspect ratio: a stage of 800x400 in a
        // 300x200 component gives a height of round(300*0.5)=150, which fits, so 300x150. A stage
        // of 300x600 in 400x400 gives 200x400. The inner branch shrinks both sides when the first
        // fit overflows.
        if (surfaceWidth < surfaceHeight) {
            paintWidth = Math.round(paintHeight * ((float) surfaceWidth / (float) surfaceHeight));

            if (width < paintWidth) {
                paintHeight = Math.round(paintHeight * ((float) width / (float) paintWidth));
                paintWidth = width;
            }
        } else {
            paintHeight = Math.round(paintWidth * ((float) surfaceHeight / (float) surfaceWidth));

            if (height < paintHeight) {
                paintWidth = Math.round(paintWidth * ((float) height / (float) paintHeight));
                paintHeight = height;
            }
        }

        if (null != image) {
            g.drawImage(image, 0, 0, paintWidth, paintHeight, this);
        } else {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(BACKGROUND_COLOR);
            g2.fillRect(0, 0, paintWidth, paintHeight);

            g2.setPaint(PLACEHOLDER_TEXT_COLOR);
            Rectangle2D stringBounds = FrameworkComponentUtilities.getStringBounds(NO_IMAGE_TEXT, g2);

            g2.drawString(NO_IMAGE_TEXT,
                          (float) paintWidth / 2.0f - (float) (stringBounds.getWidth() / 2.0),
                          (float) paintHeight / 2.0f + (float) (stringBounds.getHeight() / 2.0));
        }

        this.backgroundSizeCache = new Dimension(paintWidth, paintHeight);

        // Stage-to-thumbnail scale: a 300 px thumbnail of an 800-wide stage gives 0.375, so a full
        // 800x400 range maps to 300x150.
        float ratio = (float) paintWidth / (float) surfaceWidth;
        Rectangle range = this.viewRangeModel.getRange();
        float x = (float) range.x * ratio;
        float y = (float) range.y * ratio;
        float w = (float) range.width * ratio;
        float h = (float) range.height * ratio;

        // 矩形の大きさがコンポーネントの大きさと一致する場合は1px削って表示する
        int renderingWidth = Math.round(w);
        // Graphics.draw covers width+1 pixels, so a rectangle as wide as the component would lose
        // its right or bottom border line.
        if (renderingWidth == width) {
            renderingWidth--;
        }
        int renderingHeight = Math.round(h);
        if (renderingHeight == height) {
            renderingHeight--;
        }
        this.rangeRectCache = new Rectangle(Math.round(x), Math.round(y), renderingWidth, renderingHeight);

        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(FILL_COLOR);
        g2.fill(this.rangeRectCache);
        g2.setPaint(BORDER_COLOR);
        g2.draw(this.rangeRectCache);
    }

    private boolean isReady() {
        if (this.viewRangeModel == null) {
            return false;
        }

        return null != this.pathway;
    }
}
