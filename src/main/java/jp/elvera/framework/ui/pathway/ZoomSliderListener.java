/*
 * Turns the zoom slider's settled value into a new view range with the same centre, sized so the
 * detail view shows the chosen magnification.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ズームを変更するリスナ
 */
final class ZoomSliderListener implements ChangeListener {
    ZoomSliderListener(final ZoomSlider zoomSlider) {
        super();
        this.zoomSlider = zoomSlider;
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        final JSlider slider = (JSlider) e.getSource();
        // Intermediate values during a slider drag are skipped; only the final value changes the
        // range.
        if (slider.getValueIsAdjusting()) {
            return;
        }
        // Without a showing detail view there is no width or height to size the range from.
        if (zoomSlider.detailView == null || !zoomSlider.detailView.isShowing()) {
            return;
        }

        // Value 1 gives zoom 1.0 and value 10 gives 0.1; a detail view 500 pixels wide at zoom 0.5
        // gets a range 1000 wide, and each side is at least 1.
        float newZoom = (11 - zoomSlider.getValue()) * 0.1f;
        Point2D center = ViewRangeModel.getCenter(zoomSlider.model.getRange());
        zoomSlider.model.setRange(ViewRangeModel.fromCenterAndSize(center,
                new Dimension(
                        Math.max(1, Math.round(zoomSlider.detailView.getWidth() / newZoom)),
                        Math.max(1, Math.round(zoomSlider.detailView.getHeight() / newZoom))
                )));
    }

    final ZoomSlider zoomSlider;
}
