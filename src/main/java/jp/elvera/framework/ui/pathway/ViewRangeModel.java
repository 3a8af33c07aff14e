/*
 * Holds a stage size and a visible range rectangle in stage units, and fires "stage" and "range"
 * property changes when they are set. setStage resets the range to the whole stage. setRange moves
 * a rectangle so that its centre stays within the stage. setScale and setSize resize the current
 * range about its centre. Getters build a new Dimension or Rectangle on each call, and static
 * helpers compute centres, scaled rectangles and rectangles from a centre and a size.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.lang3.Validate;

/**
 * <p>{@code ViewRangeModel}はビューの表示範囲を表します。</p>
 */
public class ViewRangeModel extends PropertyChangeObservable {

    /**
     * {@code ViewRangeModel#addPropertyChangeListener}の第一引数に固有の値です。
     */
    public static final String STAGE_PROPERTY = "stage";

    /**
     * {@code ViewRangeModel#addPropertyChangeListener}の第一引数に固有の値です。
     */
    public static final String RANGE_PROPERTY = "range";

    // Properties ==============================================================
    private int stageWidth;

    private int stageHeight;


    private int rangeX;

    private int rangeY = 0;

    private int rangeWidth;

    private int rangeHeight;


    /**
     * {@code ViewRangeModel}の新しいインスタンスを作成します。
     * このコンストラクタは、可能な領域の最大サイズを持つ{@code ViewRangeModel}インスタンスを作成します。
     */
    public ViewRangeModel() {
        // Until setStage is called, the stage and the range are both 32767 square
        // (Short.MAX_VALUE), starting at the origin.
        this.rangeX = this.rangeY = 0;
        this.rangeHeight = this.rangeWidth = this.stageHeight = this.stageWidth = Short.MAX_VALUE;
    }

    public Dimension getStage() {
        return new Dimension(this.stageWidth, this.stageHeight);
    }

    public void setStage(Dimension dimension) {
        Validate.notNull(dimension, "stage is null");
        Validate.isTrue(0 < dimension.width && 0 < dimension.height, "stage is empty");

        Dimension oldValue = getStage();

        // A new stage discards the previous range position and size.
        this.rangeX = this.rangeY = 0;

        this.stageWidth = this.rangeWidth = dimension.width;
        this.stageHeight = this.rangeHeight = dimension.height;

        this.firePropertyChange(STAGE_PROPERTY, oldValue, this.getStage());
    }

    public Rectangle getRange() {
        return new Rectangle(this.rangeX, this.rangeY, this.rangeWidth, this.rangeHeight);
    }

    public void setRange(Rectangle rectangle) {
        Validate.notNull(rectangle, "range is null");
        Validate.isTrue(!rectangle.isEmpty(), "range is empty");

        Dimension stage = this.getStage();

        Point2D center = getCenter(rectangle);

        // Clamps each axis so the centre stays between 0 and the stage edge while the size is
        // kept. For a stage 1000 wide and a rectangle at x 900 with width 400: the centre is 1100
        // and halfWidth is 200, x is 900 (above 800), so x becomes 800 and the centre becomes
        // 1000. The range may therefore stick out by half its size.
        int halfWidth = Math.round((float) rectangle.width / 2.0f);
        int x = (int) Math.round(center.getX()) - halfWidth;
        if (x < -halfWidth) {
            x = -halfWidth;
        } else if (stage.width - halfWidth < x) {
            x = stage.width - halfWidth;
        }

        int halfHeight = Math.round((float) rectangle.height / 2.0f);
        int y = (int) Math.round(center.getY()) - halfHeight;
        if (y < -halfHeight) {
            y = -halfHeight;
        } else if (stage.height - halfHeight < y) {
            y = stage.height - halfHeight;
        }

        Rectangle oldValue = this.getRange();

        this.rangeX = x;
        this.rangeY = y;
        this.rangeWidth = rectangle.width;
        this.rangeHeight = rectangle.height;

        this.firePropertyChange(RANGE_PROPERTY, oldValue, this.getRange());
    }

    public void setScale(float scale) {
        Validate.isTrue(!Float.isNaN(scale), "scale is NaN");
        Validate.isTrue(0 < scale && scale <= 1, "scale must be larger than 0 and less or 1");

        // Resizes about the current centre without clamping to the stage: a range of 0,0,1000,500
        // at scale 0.5 has its centre at 500,250 and becomes 250,125,500,250.
        float centerX = (float) this.rangeX + (float) this.rangeWidth / 2.0f;
        float centerY = (float) this.rangeY + (float) this.rangeHeight / 2.0f;

        float w = (float) this.rangeWidth * scale;
        float h = (float) this.rangeHeight * scale;

        int x = Math.round(centerX - w / 2.0f);
        int y = Math.round(centerY - h / 2.0f);
        int width = Math.round(w);
        int height = Math.round(h);
        // No event is fired when rounding leaves the range unchanged.
        if (this.rangeX == x
            && this.rangeY == y
            && this.rangeWidth == width
            && this.rangeHeight == height) {
            return;
        }

        Rectangle oldValue = this.getRange();

        this.rangeX = x;
        this.rangeY = y;
        this.rangeWidth = width;
        this.rangeHeight = height;

        this.firePropertyChange(RANGE_PROPERTY, oldValue, this.getRange());
    }

    public void setSize(Dimension size) {
        Validate.notNull(size, "size is null");
        Validate.isTrue(0 < size.getWidth() && 0 < size.getHeight(), "size is empty");

        Dimension stage = this.getStage();
        // The new size has to fit inside the stage on both axes.
        Validate.isTrue(size.width <= stage.width, "size.width must be less or stage.width.");
        Validate.isTrue(size.height <= stage.height, "size.height must be less or stage.height.");

        if (size.width == this.rangeWidth && size.height == this.rangeHeight) {
            return;
        }

        Rectangle oldValue = this.getRange();

        // size.width / 2 is integer division: x 100 and width 400 resized to 200 gives 100+200-100
        // = 200, keeping the centre at 300.
        this.rangeX = Math.round((float) this.rangeX + (float) this.rangeWidth / 2 - size.width / 2);
        this.rangeY = Math.round((float) this.rangeY + (float) this.rangeHeight / 2 - size.height / 2);
        this.rangeWidth = size.width;
        this.rangeHeight = size.height;

        this.firePropertyChange(RANGE_PROPERTY, oldValue, this.getRange());
    }

    public static Point2D getCenter(Rectangle rect) {
        Validate.notNull(rect, "rect is null");
        Validate.isTrue(!rect.isEmpty(), "rect is empty");

        double x = (double) rect.x + (double) rect.width / 2.0;
        double y = (double) rect.y + (double) rect.height / 2.0;
        return new Point2D.Double(x, y);
    }

    public static Rectangle scale(Rectangle rect, float scale) {
        Validate.notNull(rect, "rect is null");
        Validate.isTrue(!rect.isEmpty(), "rect is empty");
        Validate.isTrue(0 < scale && scale <= 1, "scale must be greater than 0 and less or 1", scale);

        Point2D center = getCenter(rect);

        float w = (float) rect.width * scale;
        float h = (float) rect.height * scale;
        // Math.round(double) returns a long, hence the int casts.
        return new Rectangle((int) Math.round(center.getX() - w / 2.0f),
                             (int) Math.round(center.getY() - h / 2.0f),
                             Math.round(w),
                             Math.round(h));
    }

    public static Rectangle fromCenterAndSize(Point2D center, Dimension size) {
        Validate.notNull(center, "center is null");
        Validate.notNull(size, "size is null");
        Validate.isTrue(0 < size.width && 0 < size.height, "size is empty: ", size);

        double centerX = center.getX();
        double centerY = center.getY();

        // The cast truncates toward zero: a centre x of 10 with width 25 gives 10-12.5 = -2.5,
        // which becomes -2, not -3.
        int x = (int) (centerX - (double) size.width / 2.0);
        int y = (int) (centerY - (double) size.height / 2.0);

        return new Rectangle(x, y, size.width, size.height);
    }

}
