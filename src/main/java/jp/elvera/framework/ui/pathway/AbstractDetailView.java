/*
 * Base component for the detailed view of a pathway's visible range. Subclasses paint the elements
 * inside the ViewRangeModel and report the rectangles they drew. This class wires the shared
 * input. The constructor attaches a mouse handler for selection and panning, a keyboard handler
 * for panning, and a listener on the view range. paint overlays the drag rectangle held in
 * selectionRect on top of everything else.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.lang3.Validate;

/**
 * <p>{@code AbstractDetailView}は、パスウェイの表示範囲を詳細に表示するコンポーネントの基底クラスです。</p>
 * <p>{@link ViewRangeModel}の範囲に従って要素を描画するのはサブクラスです。このクラスは、マウスによる測定値の選択とパン、
 * キーボードによるパン、範囲変更時の再描画を受け持ち、選択矩形を描画します。</p>
 */
public abstract class AbstractDetailView extends JComponent {

    /**
     * マウスドラッグの動作モード
     */
    public enum DragMode {
        /** ドラッグで選択矩形を描きます。 */
        SELECT,
        /** ドラッグで表示範囲を移動します。 */
        PAN
    }

    static final Logger LOGGER = Logger.getLogger(AbstractDetailView.class.getName());

    /**
     * 複数の要素が重なる位置のツールチップ。{0}は最初の遺伝子名、{1}は重なった要素の数です。
     */
    static final MessageFormat TOOL_TIP_TEXT_FORMAT = new MessageFormat("{0} ({1} elements)");

    static final Cursor GRAB_CURSOR;

    static final Cursor GRABBING_CURSOR;

    static {
        // デフォルト値を設定する
        FrameworkComponentUtilities.installDefaults();

        // These lookups run after installDefaults, so the cursor keys are already set. The casts
        // assume that both keys hold Cursor values.
        GRAB_CURSOR = (Cursor) UIManager.get(FrameworkComponentUtilities.KEY_GRAB_CURSOR);
        GRABBING_CURSOR = (Cursor) UIManager.get(FrameworkComponentUtilities.KEY_GRABBING_CURSOR);
    }

    /**
     * 選択矩形の枠線色
     */
    private static final Color SELECTION_BORDER_COLOR = new Color(0, 120, 215);

    /**
     * 選択矩形の塗りつぶし色
     */
    private static final Color SELECTION_FILL_COLOR = new Color(0, 120, 215, 51);

    // Properties ==============================================================
    /**
     * ドラッグ中の選択矩形(コンポーネント座標)。ドラッグしていないときは{@code null}です。
     */
    Rectangle selectionRect;

    /**
     * A view starts in SELECT mode, so a plain drag draws a selection rectangle until the mode
     * becomes PAN.
     */
    DragMode dragMode = DragMode.SELECT;

    /**
     * ビューの表示範囲を表すモデル。サブクラスはこの範囲を描画します。
     */
    protected final ViewRangeModel viewRange;

    private final ISeries series;


    /**
     * 指定された系列と表示範囲の{@code AbstractDetailView}を構築します。
     *
     * @param series 表示する系列
     * @param viewRange ビューの表示範囲を表すモデル
     */
    protected AbstractDetailView(ISeries series, ViewRangeModel viewRange) {
        // Both arguments are checked before any listener is attached, so a null fails at once with
        // the given message.
        Validate.notNull(series, "series is null");
        Validate.notNull(viewRange, "viewRange is null");

        this.series = series;
        this.viewRange = viewRange;

        // キー入力を受け取れるようにする
        this.setFocusable(true);

        // イベントリスナーの登録
        MouseSelectionHandler mouseHandler = new MouseSelectionHandler(this);
        // One handler object serves as both the mouse listener and the motion listener, so
        // presses, drags and releases reach the same instance.
        this.addMouseListener(mouseHandler);
        this.addMouseMotionListener(mouseHandler);
        this.addKeyListener(new KeyboardPanHandler(this));
        // Changes to the visible range reach the view through this listener.
        this.viewRange.addPropertyChangeListener(new DetailViewChangeListener(this));
    }

    public ISeries getSeries() {
        return this.series;
    }

    /**
     * 系列の測定値選択モデルを返します。
     */
    public MeasurementSelectionModel getMeasurementSelectionModel() {
        // The model is fetched from the series on every call instead of being cached.
        return this.series.getMeasurementSelectionModel();
    }

    /**
     * 最後に描画した要素の矩形(コンポーネント座標)を、測定値IDをキーとして返します。
     *
     * @return 測定値IDと描画矩形のMap
     */
    public abstract Map<String, Rectangle> getDrawnElementRects();

    /**
     * 表示を更新します。サブクラスは描画の準備をしなおす場合にオーバーライドします。
     */
    public void refresh() {
        this.repaint();
    }

    /**
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        // 選択矩形は子コンポーネントと枠線の上に描画する
        super.paint(g);

        // The field is read into a local once, so the null check and the drawing use the same
        // rectangle even if a handler replaces the field in between.
        Rectangle rect = this.selectionRect;
        if (null == rect) {
            return;
        }

        // The fill's alpha of 51 out of 255 (about 20%) lets the elements show through. The opaque
        // border is drawn after the fill so it stays on top.
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(SELECTION_FILL_COLOR);
        g2.fill(rect);
        g2.setPaint(SELECTION_BORDER_COLOR);
        g2.draw(rect);
    }
}
