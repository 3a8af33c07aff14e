/*
 * Turns left-button mouse input on the detail view into selection, activation, panning and tool
 * tips. A press records dragStartPoint. Drags then either move the ViewRangeModel (PAN) or grow
 * view.selectionRect (SELECT), and the release applies a pending rubber-band selection and resets
 * the view to SELECT. A single click starts a 250 ms timer whose tick selects under the click,
 * while a double click cancels that timer and toggles the active measurement instead. Hit tests
 * compare rectangles against the view's drawn element rectangles keyed by measurement ID, and
 * results go to its MeasurementSelectionModel.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SelectionMode;

import org.apache.commons.collections4.CollectionUtils;

class MouseSelectionHandler extends MouseAdapter
    implements ActionListener {

    /**
     * Component-pixel point where the current press, drag or click began; it is null between
     * gestures.
     */
    private Point dragStartPoint;

    /**
     * Copy of the view range taken when a pan starts, so each drag step is measured from the same
     * origin instead of adding up rounding errors.
     */
    private Rectangle panStartRange;

    /**
     * Pending single-click selection; null when none is waiting.
     */
    private Timer clickTimer;

    /**
     * How the next selection combines with the current one; it is set from the modifier keys on
     * each click and drag step and read by selectMeasurementsIn.
     */
    private SelectionMode mode;


    final AbstractDetailView view;


    MouseSelectionHandler(AbstractDetailView view) {
        this.view = view;
    }

    /**
     * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
            return;
        }

        this.dragStartPoint = mouseEvent.getPoint();
        if (AbstractDetailView.DragMode.PAN == this.view.dragMode) {
            // Capturing the range at the press keeps the whole pan relative to the press point.
            this.panStartRange = this.view.viewRange.getRange();
        }
    }

    /**
     * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
            return;
        }

        AbstractDetailView.DragMode oldMode = this.view.dragMode;

        // The mode applied here is the one last set by updateSelection during the drag.
        if (AbstractDetailView.DragMode.SELECT == this.view.dragMode) {
            if (this.view.selectionRect != null) {
                this.selectMeasurementsIn(this.view.selectionRect);
            }
        }

        if (this.view.dragMode == AbstractDetailView.DragMode.PAN) {
            this.view.setCursor(AbstractDetailView.GRAB_CURSOR);
        }

        this.view.selectionRect = null;
        this.dragStartPoint = null;
        this.panStartRange = null;
        this.view.dragMode = AbstractDetailView.DragMode.SELECT;

        // Only a SELECT gesture can have drawn a rubber band that now has to be erased.
        if (AbstractDetailView.DragMode.SELECT == oldMode) {
            this.view.repaint();
        }
    }

    /**
     * @see java.awt.event.MouseAdapter#mouseDragged(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
            return;
        }

        Point point = mouseEvent.getPoint();

        // Falls back to the first drag point when no press was recorded, so the later arithmetic
        // never sees null.
        if (this.dragStartPoint == null) {
            this.dragStartPoint = point;
        }

        switch (this.view.dragMode) {
            case PAN:
                this.view.setCursor(AbstractDetailView.GRABBING_CURSOR);
                this.panView(mouseEvent, point);
                break;
            case SELECT:
                this.updateSelection(mouseEvent, point);
                break;
            default:
                break;
        }
    }

    /**
     * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
            return;
        }

        this.dragStartPoint = mouseEvent.getPoint();

        // A double click delivers a count of 1 and then a count of 2, so the second case cancels
        // the timer that the first one started.
        switch (mouseEvent.getClickCount()) {
            case 1:
                // The shortcut modifier is checked before Shift, so shortcut plus Shift inverts.
                if (FrameworkComponentUtilities.isShortcutModifier(mouseEvent)) {
                    this.mode = SelectionMode.INVERT;
                } else if (mouseEvent.isShiftDown()) {
                    this.mode = SelectionMode.ADD;
                } else {
                    this.mode = SelectionMode.REPLACE;
                }

                // Restarting replaces any earlier pending click, so only the latest position is
                // selected.
                if (this.isClickTimerRunning()) {
                    this.clickTimer.stop();
                }

                // ダブルクリックと区別するため、選択は遅延させて行う
                this.clickTimer = new Timer(250, this);
                // The timer is set to repeat, but actionPerformed stops and drops it on its first
                // tick, so it selects once.
                this.clickTimer.setRepeats(true);
                this.clickTimer.start();
                break;
            case 2:
                if (this.isClickTimerRunning()) {
                    this.clickTimer.stop();
                    this.clickTimer = null;
                }
                this.activateAtDragStart();
                break;
            default:
                break;
        }
    }

    /**
     * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered(MouseEvent mouseEvent) {
        this.view.requestFocusInWindow();
    }

    /**
     * @see java.awt.event.MouseAdapter#mouseMoved(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseMoved(MouseEvent mouseEvent) {
        Point location = mouseEvent.getPoint();

        Map<String, String> geneNameMap = this.view.getSeries().getPlatform().getGeneNameMap();

        int count = 0;
        String toolTipText = null;

        // Counts every drawn element under the cursor but keeps only the name of the first match
        // in the map's iteration order; with several matches the name and count are formatted
        // through the view's TOOL_TIP_TEXT_FORMAT.
        for (Map.Entry<String, Rectangle> entry : this.view.getDrawnElementRects().entrySet()) {
            Rectangle rect = entry.getValue();
            if (rect.contains(location)) {
                count++;

                if (toolTipText == null) {
                    toolTipText = geneNameMap.get(entry.getKey());
                }
            }
        }

        if (count == 0) {
            this.view.setToolTipText(null);
        } else if (count == 1) {
            this.view.setToolTipText(toolTipText);
        } else {
            this.view.setToolTipText(AbstractDetailView.TOOL_TIP_TEXT_FORMAT.format(new Object[]{toolTipText, count}));
        }
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Stopping first keeps the repeating timer from selecting again.
        this.clickTimer.stop();
        this.clickTimer = null;

        this.selectAtDragStart();
    }

    private void panView(MouseEvent mouseEvent, Point point) {
        if (point.equals(this.dragStartPoint)) {
            return;
        }

        // Covers a drag whose press happened outside PAN mode, for example when space was pressed
        // after the button went down.
        if (this.panStartRange == null) {
            this.panStartRange = this.view.viewRange.getRange();
        }

        int visibleWidth = this.view.getWidth();
        int visibleHeight = this.view.getHeight();

        int moveX = point.x - this.dragStartPoint.x;
        int moveY = point.y - this.dragStartPoint.y;

        // Shift locks the pan to the dominant axis; when both moves are equal, both axes are kept.
        if (mouseEvent.isShiftDown()) {
            if (Math.abs(moveX) < Math.abs(moveY)) {
                moveX = 0;
            } else if (Math.abs(moveY) < Math.abs(moveX)) {
                moveY = 0;
            }
        }

        // Converts pixels to stage units by the ratio of range size to component size: a range
        // 1000 wide shown in 500 px turns a 50 px drag into 100 units. Subtracting the move shifts
        // the range against the mouse, so the content follows the cursor.
        moveX = Math.round((float) moveX * this.panStartRange.width / visibleWidth);
        moveY = Math.round((float) moveY * this.panStartRange.height / visibleHeight);

        this.view.viewRange.setRange(new Rectangle(this.panStartRange.x - moveX,
                                                   this.panStartRange.y - moveY,
                                                   this.panStartRange.width,
                                                   this.panStartRange.height));
    }

    private void updateSelection(MouseEvent mouseEvent, Point point) {
        // Normalizes the corners, so dragging up or left still yields a positive width and height.
        int x = Math.min(this.dragStartPoint.x, point.x);
        int y = Math.min(this.dragStartPoint.y, point.y);
        int w = Math.abs(this.dragStartPoint.x - point.x);
        int h = Math.abs(this.dragStartPoint.y - point.y);

        // Clips the band to the component area, one pixel short of its width and height.
        Rectangle visibleBounds = new Rectangle(this.view.getWidth() - 1, this.view.getHeight() - 1);
        this.view.selectionRect = visibleBounds.intersection(new Rectangle(x, y, w, h));

        if (FrameworkComponentUtilities.isShortcutModifier(mouseEvent)) {
            this.mode = SelectionMode.INVERT;
        } else if (mouseEvent.isShiftDown()) {
            this.mode = SelectionMode.ADD;
        } else {
            this.mode = SelectionMode.REPLACE;
        }

        this.view.repaint();
    }

    private void selectAtDragStart() {
        if (this.dragStartPoint == null) {
            AbstractDetailView.LOGGER.fine("dragStartPoint is null.");
            return;
        }

        // A 2x2 rectangle around the click point serves as the hit area, so elements within a
        // pixel of the click are hit.
        Rectangle rect = new Rectangle(this.dragStartPoint.x - 1, this.dragStartPoint.y - 1, 2, 2);
        this.selectMeasurementsIn(rect);

        this.view.repaint();
    }

    private void activateAtDragStart() {
        if (this.dragStartPoint == null) {
            AbstractDetailView.LOGGER.fine("dragStartPoint is null.");
            return;
        }

        Rectangle rect = new Rectangle(this.dragStartPoint.x - 1, this.dragStartPoint.y - 1, 2, 2);
        this.setActiveMeasurementAt(rect);

        this.view.repaint();
    }

    private void selectMeasurementsIn(Rectangle rect) {
        Set<String> measurementIDs = new HashSet<>();
        for (Map.Entry<String, Rectangle> entry : this.view.getDrawnElementRects().entrySet()) {
            if (rect.intersects(entry.getValue())) {
                measurementIDs.add(entry.getKey());
            }
        }
        MeasurementSelectionModel model = this.view.getMeasurementSelectionModel();

        // INVERT yields the symmetric difference: a current selection {a,b} and hits {b,c} give
        // the intersection {b}, the union {a,b,c}, and the result {a,c}.
        switch (this.mode) {
            case REPLACE:
                model.setSelection(measurementIDs);
                break;
            case ADD:
                model.addSelection(measurementIDs);
                break;
            case INVERT:
                Collection<String> currents = model.getSelection();
                Collection<String> invertSelection = CollectionUtils.intersection(currents, measurementIDs);
                measurementIDs.addAll(currents);
                measurementIDs.removeAll(invertSelection);
                model.setSelection(measurementIDs);
                break;
            default:
                break;
        }
    }

    private void setActiveMeasurementAt(Rectangle rect) {
        String measurementID = null;
        // Only the first intersecting element in iteration order is used.
        for (Map.Entry<String, Rectangle> entry : this.view.getDrawnElementRects().entrySet()) {
            if (rect.intersects(entry.getValue())) {
                measurementID = entry.getKey();
                break;
            }
        }
        MeasurementSelectionModel model = this.view.getMeasurementSelectionModel();
        // Double-clicking the measurement that is already active clears it, so activation toggles.
        if (model.isActive(measurementID)) {
            measurementID = null;
        }
        model.setActiveMeasurementID(measurementID);
    }

    private boolean isClickTimerRunning() {
        return this.clickTimer != null && this.clickTimer.isRunning();
    }
}
