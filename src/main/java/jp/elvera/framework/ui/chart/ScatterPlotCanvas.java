/*
 * Paints the scatter plot of sample groups. Positions come from the owner's horizontal and
 * vertical value maps through each axis model's valueToLocation fraction, with y flipped so larger
 * values sit higher. Each paint draws the minor and then the major grid lines, then the cached
 * plot image or a freshly rendered one, and then the selection rings. The cache holds the grid,
 * the markers, any arrows and the correlation label, and it lasts until invalidateImageCache.
 * Building it also refills the owner's locationMap, which paintSelectedSamples reads to place the
 * rings.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Set;

import javax.swing.JPanel;

import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

class ScatterPlotCanvas extends JPanel {
    final CorrelationScatterPlotPanel owner;

    /**
     * Null means the next paint rebuilds the image; only invalidateImageCache clears it, so a
     * resize alone reuses the old image.
     */
    private BufferedImage plotImageCache = null;

    private final Color DEFAULT_COLOR = new Color(80, 80, 80);

    /**
     * Markers are drawn with a diameter of MARKER_SIZE - 2, which is 5 px.
     */
    private static final float MARKER_SIZE = 7f;

    /**
     * When true, arrows join consecutive groups within each array from
     * splitSampleGroupsByParameters.
     */
    private boolean arrowMode;

    ScatterPlotCanvas(CorrelationScatterPlotPanel owner) {
        this.owner = owner;
        setOpaque(true);
        setBackground(Color.WHITE);
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        resetArrowMode();
    }

    private void resetArrowMode() {
        this.arrowMode = false;
    }

    /**
     * Callers must invoke this after data or axis changes, or the stale image keeps being drawn.
     */
    void invalidateImageCache() {
        plotImageCache = null;
    }

    private void paintMajorTicks(Graphics2D g2) {
        int w = getWidth();
        int h = getHeight();
        SignalAxisModel axisModel;

        g2.setPaint(CorrelationScatterPlotPanel.AXIS_COLOR);

        // draw major horizontal ticks
        axisModel = owner.getVerticalAxisModel();
        for (float location : axisModel.getMajorTickLocations()) {
            // Tick locations count up from the bottom, and flipping them measures from the top;
            // with h 200, a location of 0.25 lands at y 150.
            location = 1 - location;
            float y;
            // With h 200, a bottom tick would fall on row 200, so it is drawn on row 199 instead.
            if (location == 1) {
                // to prevent the tick is out of the panel area
                y = h - 1;
            } else {
                y = location * h;
            }
            g2.draw(new Line2D.Float(0, y, w, y));
        }

        // draw major vertical ticks
        g2.setPaint(CorrelationScatterPlotPanel.AXIS_COLOR);
        axisModel = owner.getHorizontalAxisModel();
        for (float location : axisModel.getMajorTickLocations()) {
            float x;
            if (location == 1) {
                // to prevent the tick is out of the panel area
                x = w - 1;
            } else {
                x = location * w;
            }
            g2.draw(new Line2D.Float(x, 0, x, h));
        }
    }

    private void paintMinorTicks(Graphics2D g2) {
        int w = getWidth();
        int h = getHeight();
        SignalAxisModel axisModel;

        g2.setPaint(CorrelationScatterPlotPanel.TICK_COLOR);

        // draw minor horizontal ticks
        axisModel = owner.getVerticalAxisModel();
        // Minor lines are optional for each axis, while major lines are always drawn;
        // paintComponent draws the minor lines first so the major lines lie on top.
        if (axisModel.isMinorTicksEnabled()) {
            for (float location : axisModel.getMinorTickLocations()) {
                location = 1 - location;
                float y;
                if (location == 1) {
                    // to prevent the tick is out of the panel area
                    y = h - 1;
                } else {
                    y = location * h;
                }
                g2.draw(new Line2D.Float(0, y, w, y));
            }
        }

        // draw minor vertical ticks
        axisModel = owner.getHorizontalAxisModel();
        if (axisModel.isMinorTicksEnabled()) {
            for (float location : axisModel.getMinorTickLocations()) {
                float x;
                if (location == 1) {
                    // to prevent the tick is out of the panel area
                    x = w - 1;
                } else {
                    x = location * w;
                }
                g2.draw(new Line2D.Float(x, 0, x, h));
            }
        }
    }

    private void paintCorrelationLabel(Graphics2D g2) {
        // The label appears only while controlPanel.isSelectedCorrelation() is true.
        if (!owner.controlPanel.isSelectedCorrelation()) {
            return;
        }
        g2.setFont(getFont().deriveFont(10f));

        // determine the background color
        g2.setPaint(Color.WHITE);

        // The spaces pad the white box around the text.
        String text = " r = "
                + CorrelationScatterPlotPanel.PRECISE_FORMAT
                        .format(owner.correlation) + " ";
        Rectangle2D bounds = FrameworkComponentUtilities.getStringBounds(text,
                g2);

        // fill the background of the label
        float x = 1f;
        // The baseline sits at the text height, inside the box that is filled from y 1 to the
        // height plus 3.
        float y = (float) bounds.getHeight();
        g2.fill(new Rectangle2D.Float(x, 1f, (float) bounds.getWidth(),
                (float) bounds.getHeight() + 2f));

        g2.setPaint(Color.BLACK);
        g2.drawString(text, x, y);
    }

    void setArrowMode(boolean mode) {
        this.arrowMode = mode;
        // This only stores the flag; the owner's refreshPlot is asked to make the change visible.
        owner.refreshPlot();

    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g2 = (Graphics2D) graphics;
        paintMinorTicks(g2);
        paintMajorTicks(g2);
        // On a cache hit, the grid drawn above stays beneath the cached image; otherwise
        // renderPlotImage paints over it.
        if (plotImageCache != null) {
            g2.drawImage(plotImageCache, 0, 0, null);
        } else {
            renderPlotImage(g2);
        }
        // Rings are drawn outside the cache on every paint, using the positions stored by the last
        // render.
        paintSelectedSamples(g2, owner.selectedSampleGroupSet);
    }

    private void renderPlotImage(Graphics2D g2) {
        int h = getHeight();
        int w = getWidth();

        // With no size, the cache stays null and the next paint tries again.
        if (h <= 0 || w <= 0) {
            return;
        }

        final GraphicsConfiguration graphicsConfiguration = getGraphicsConfiguration();
        // The configuration is null while the canvas is not displayable, and nothing is drawn
        // then.
        if (graphicsConfiguration == null) {
            return;
        }
        plotImageCache = graphicsConfiguration.createCompatibleImage(w, h,
                Transparency.TRANSLUCENT);
        // locationMap is refilled only here, so it holds the positions from the latest render;
        // groups that are skipped get no entry and therefore no selection ring.
        owner.locationMap.clear();
        Graphics2D g = plotImageCache.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        paintMinorTicks(g);
        paintMajorTicks(g);

        // Before setDatasetAndSampleGroups, and after dispose, there are no groups to draw.
        ISampleGroup[][] vec = owner.dataset == null || owner.sampleGroupList == null
                ? new ISampleGroup[0][] : owner.dataset.splitSampleGroupsByParameters();
        for (ISampleGroup[] sampleGroupArray : vec) {
            int length = sampleGroupArray.length;
            for (int j = 0; j < length; j++) {
                ISampleGroup sampleGroup = sampleGroupArray[j];

                // Groups split out of the dataset but absent from sampleGroupList are not plotted.
                if (!owner.sampleGroupList.contains(sampleGroup)) {
                    continue;
                }
                Point2D.Float point = toPixelPoint(sampleGroup, w, h);
                // Groups with a NaN or missing value are left off the plot.
                if (point == null) {
                    continue;
                }

                float xValue = point.x;
                float yValue = point.y;

                // The colour-by parameter is read for each group; with none selected, param is
                // null and no disc is drawn.
                IParameter param = owner.colorByParameterWindow
                        .getSelectedParameter();
                IParameterValue paramValue = param == null ? null
                        : sampleGroup.getParameterValue(param);
                // With a colour-by parameter, a 12-pixel disc in the parameter value's colour
                // surrounds the 5-pixel grey marker. A group with no value gets no disc.
                if (paramValue != null) {
                    g.setPaint(paramValue.getColor());
                    g.fill(new Ellipse2D.Float(xValue - 6f, yValue - 6f,
                            12f, 12f));
                }
                g.setPaint(DEFAULT_COLOR);
                g.fill(new Ellipse2D.Float(xValue - (MARKER_SIZE - 2) / 2f,
                        yValue - (MARKER_SIZE - 2) / 2f, MARKER_SIZE - 2,
                        MARKER_SIZE - 2));
                // For an array [A, B, C], this draws arrows from A to B and from B to C; the last
                // group starts no arrow.
                if (arrowMode && j + 1 < length) {
                    Point2D.Float point2 = toPixelPoint(sampleGroupArray[j + 1],
                            w, h);

                    Color color = DEFAULT_COLOR;
                    Arrow2D arrow = new Arrow2D(point, point2, color);
                    g.setPaint(color);
                    g.draw(arrow);

                }
                owner.locationMap.put(sampleGroup, new Point2D.Float(xValue,
                        yValue));
            }
        }

        // draw the correlation label after drawing the plots
        paintCorrelationLabel(g);

        // finalize
        g.dispose();

        // An opaque canvas repaints its background first, covering the grid drawn in
        // paintComponent, because the cached image already contains its own grid.
        if (isOpaque()) {
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, w, h);
        }

        g2.drawImage(plotImageCache, 0, 0, null);
    }

    /**
     * Converts a group's values to pixels: with w 400, h 300 and fractions 0.5 and 0.2, the point
     * is (200, 240). Any exception, such as one caused by a group missing from a value map, yields
     * null.
     */
    private Point2D.Float toPixelPoint(ISampleGroup sampleGroup, float w, float h) {
        try {
            float xValue = owner.horizontalValueMap.get(sampleGroup);
            float yValue = owner.verticalValueMap.get(sampleGroup);

            for (float value : new float[] { xValue, yValue }) {
                if (Float.isNaN(value)) {
                    return null;
                }
            }
            SignalAxisModel hModel = owner.getHorizontalAxisModel();
            SignalAxisModel vModel = owner.getVerticalAxisModel();

            float x = hModel.valueToLocation(xValue);
            float y = vModel.valueToLocation(yValue);

            float xLocation = w * x;
            float yLocation = h * (1f - y);

            return new Point2D.Float(xLocation, yLocation);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each selected group is redrawn as a 5 px marker inside a 12.5 px ring, which is just wider
     * than the 12 px colour disc so the ring encloses it.
     */
    final void paintSelectedSamples(Graphics2D g2, Set<ISampleGroup> sampleGroupSet) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        for (ISampleGroup sampleGroup : sampleGroupSet) {
            Point2D.Float location = owner.locationMap.get(sampleGroup);
            if (location != null) {
                g2.setPaint(DEFAULT_COLOR);
                g2.fill(new Ellipse2D.Float(location.x - (MARKER_SIZE - 2f) / 2f,
                        location.y - (MARKER_SIZE - 2f) / 2f, MARKER_SIZE - 2,
                        MARKER_SIZE - 2));
                g2.setPaint(owner.SELECTED_COLOR);
                g2.draw(new Ellipse2D.Float(location.x - 6.25f,
                        location.y - 6.25f,
                        12.5f, 12.5f));
            }
        }
    }
}
