/*
 * Lets the user move the view range by dragging its rectangle in the summary view. mousePressed
 * and mouseDragged compute a preview rectangle in summary-view pixels and store it in the view's
 * draggingRectCache for painting. mouseReleased scales that preview into stage coordinates, writes
 * it to the view range model and clears the preview. dragStart, shared by the three handlers,
 * holds the point that offsets are measured from and is reset on release.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * 範囲エリアをドラッグ操作で移動させるリスナ
 */
class RangeDragListener extends MouseAdapter {
    /**
     * Null when no drag is in progress, including after a press outside the range rectangle.
     */
    private Point dragStart;

    RangeDragListener(SummaryView view) {
        super();
        this.view = view;
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        final Point point = e.getPoint();
        // A press outside the cached range rectangle, or before one is cached, starts no drag.
        if (view.rangeRectCache == null || !view.rangeRectCache.contains(point)) {
            return;
        }
        dragStart = point;
        Rectangle draggingRectCache;
        Dimension backgroundSize = view.backgroundSizeCache;
        if (view.rangeRectCache != null && backgroundSize != null) {
            // Right after the press both offsets are zero, so the preview starts as the current
            // rectangle, only clamped.
            final int xO = point.x - this.dragStart.x;
            final int yO = point.y - this.dragStart.y;
            // The clamp lets up to half the rectangle leave the background on each side: with
            // width 40 and background width 200, safeMoveX is 20 and x is limited to -20..180.
            final int safeMoveX = Math.round(view.rangeRectCache.width / 2f);
            final int safeMoveY = Math.round(view.rangeRectCache.height / 2f);
            draggingRectCache = new Rectangle(
                    Math.max(Math.min(view.rangeRectCache.x + xO, backgroundSize.width - safeMoveX), -safeMoveX),
                    Math.max(Math.min(view.rangeRectCache.y + yO, backgroundSize.height - safeMoveY), -safeMoveY),
                    view.rangeRectCache.width, view.rangeRectCache.height);
        } else {
            // Without a cached background size there is nothing to clamp against, so no preview is
            // drawn.
            draggingRectCache = null;
        }
        view.draggingRectCache = draggingRectCache;
        view.repaint();
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        final Point point = e.getPoint();
        // If the press missed the rectangle, the drag takes hold once the pointer moves onto it,
        // and offsets are measured from that point.
        if (this.dragStart == null) {
            if (view.rangeRectCache == null || !view.rangeRectCache.contains(point)) {
                return;
            }
            dragStart = point;
        }
        view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        Rectangle draggingRectCache;
        Dimension backgroundSize = view.backgroundSizeCache;
        if (view.rangeRectCache != null && backgroundSize != null) {
            int xO = point.x - this.dragStart.x;
            int yO = point.y - this.dragStart.y;
            // With Shift held, the smaller offset is zeroed so the move follows one axis; when
            // both offsets have equal size, both are kept.
            if (e.isShiftDown()) {
                if (Math.abs(xO) < Math.abs(yO)) {
                    xO = 0;
                } else if (Math.abs(yO) < Math.abs(xO)) {
                    yO = 0;
                }
            }
            final int safeMoveX = Math.round(view.rangeRectCache.width / 2f);
            final int safeMoveY = Math.round(view.rangeRectCache.height / 2f);
            draggingRectCache = new Rectangle(
                    Math.max(Math.min(view.rangeRectCache.x + xO, backgroundSize.width - safeMoveX), -safeMoveX),
                    Math.max(Math.min(view.rangeRectCache.y + yO, backgroundSize.height - safeMoveY), -safeMoveY),
                    view.rangeRectCache.width, view.rangeRectCache.height);
        } else {
            draggingRectCache = null;
        }
        view.draggingRectCache = draggingRectCache;
        view.repaint();
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        view.setCursor(Cursor.getDefaultCursor());
        // Without a preview the range model is left unchanged and only the reset below runs.
        if (view.rangeRectCache != null && view.draggingRectCache != null && view.backgroundSizeCache != null) {
            final Dimension stage = view.viewRangeModel.getStage();
            final Rectangle viewRange = view.viewRangeModel.getRange();
            final int safeMoveX = Math.round(viewRange.width / 2f);
            final int safeMoveY = Math.round(viewRange.height / 2f);
            // Preview pixels are scaled to stage units: a stage 1000 wide drawn in a 200-pixel
            // background gives ratioX 5, so preview x 30 becomes 150.
            final float ratioX = ((float) stage.width) / view.backgroundSizeCache.width;
            final float ratioY = ((float) stage.height) / view.backgroundSizeCache.height;
            // The position is clamped again in stage units using half the model's own range size,
            // and the model's width and height are kept.
            final Rectangle newRange = new Rectangle(
                    clamp(Math.round(view.draggingRectCache.x * ratioX), -safeMoveX, stage.width - safeMoveX),
                    clamp(Math.round(view.draggingRectCache.y * ratioY), -safeMoveY, stage.height - safeMoveY),
                    viewRange.width, viewRange.height);
            view.viewRangeModel.setRange(newRange);
        }
        // Reset on every left release, so the next drag starts fresh.
        this.dragStart = null;
        view.draggingRectCache = null;
        view.repaint();
    }

    /**
     * Bounds value to min..max; min is tested first, so if min exceeds max the result is min.
     */
    private int clamp(final int value, final int min, final int max) {
        if (value < min) {
            return min;
        } else if (max < value) {
            return max;
        } else {
            return value;
        }
    }

    private final SummaryView view;
}
