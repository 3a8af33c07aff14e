/*
 * Swing panel that draws one chart axis, horizontal or vertical, from a SignalAxisModel: an
 * optional axis line, tick marks, numeric tick labels, and a title with an optional subtitle. Tick
 * locations are treated as fractions of the span between the margins, and the vertical axis
 * inverts them so that 0 sits at the bottom. calculatePreferredSize runs the same layout on an
 * off-screen graphics context to set the preferred size and margins. paintComponent repeats that
 * layout while drawing, then resets both. getAxisInsets exposes those margins so a neighbouring
 * plot can line up with the ticks, and one cached listener is moved between models by setModel.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.text.FloatFormat;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

public class AxisBar extends JPanel {

	private static final long serialVersionUID = -8859157097027188017L;
	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 1;
	/**
	 * May be null. Painting then only fills the background, and size calculation is skipped.
	 */
	protected SignalAxisModel model;
	protected int axis;
	protected boolean axisLineIsVisible = false;
	protected boolean tickLabelsAreVisible = true;
	protected boolean tickMarksAreVisible = true;
	protected boolean labelsAreVisible = true;
	protected boolean subTitleVisible = true;
	/**
	 * Used both as the tick length and as the gap between the tick, label and title sections.
	 */
	protected float tickMarkLength = 5;
	protected Color tickColor = IChartPanel.MAJOR_LINE_COLOR;
	protected Color axisLineColor = IChartPanel.MAJOR_LINE_COLOR;
	/**
	 * Pixel margins recomputed on every layout or paint. On X they are half the end labels'
	 * widths; on Y they are one digit's height.
	 */
	protected int topMargin = 0;
	protected int leftMargin = 0;
	protected int bottomMargin = 0;
	protected int rightMargin = 0;
	private PropertyChangeListener propertyChangeListener;

	/**
	 * No model is set here, so no preferred size is computed until setModel is called.
	 */
	public AxisBar(int axis) {
		super();
		Validate.isTrue(axis == X_AXIS || axis == Y_AXIS, "wrong axis");
		this.axis = axis;
	}

	public AxisBar(SignalAxisModel model) {
		this(model, Y_AXIS);
	}

	/**
	 * setModel runs before axis is assigned and sizes the bar as X_AXIS (the field's default 0).
	 * The final call redoes the sizing for the real axis.
	 */
	public AxisBar(SignalAxisModel model, int axis) {
		super();
		setModel(model);
		Validate.isTrue(axis == X_AXIS || axis == Y_AXIS, "wrong axis");
		this.axis = axis;

		calculatePreferredSize();
	}

	/**
	 * Mirrors paintComponent's layout without drawing: 10pt tick labels, 12pt titles.
	 */
	void calculatePreferredSize() {
		if (model == null) {
			return;
		}
		// A 1x1 image supplies a Graphics2D for font measurement even before the panel is shown.
		BufferedImage dummyImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dummyImage.createGraphics();
		g.setFont(getFont().deriveFont(10f));
		float[] majorTicks = model.getMajorTickValues();
		float[] majorTickLocations = model.getMajorTickLocations();
		float prefW = 0;
		float prefH = 0;
		if (axis == X_AXIS) {
			if (axisLineIsVisible) {
				prefH += 1;
			}
			if (tickMarksAreVisible) {
				prefH += tickMarkLength;
				if (!tickLabelsAreVisible) {
					// Without labels, the width falls back to one pixel per tick.
					prefW = majorTickLocations.length;
				}
			}
			if (tickLabelsAreVisible) {
				String[] majorLabels = new String[majorTicks.length];
				for (int i = 0, l = majorLabels.length; i < l; i++) {
					majorLabels[i] = IChartPanel.DECIMAL_FORMAT.format(majorTicks[i]);
				}
				// Half of the first on-axis label's width is reserved, so a label centred on the
				// first tick is not clipped at the left edge.
				leftMargin = 0;
				for (int i = 0, ml = majorTickLocations.length; i < ml; i++) {
					if (0 <= majorTickLocations[i]) {
						leftMargin = (int) Math.ceil(measureText(majorLabels[i], g).getWidth() / 2);
						break;
					}
				}
				rightMargin = 0;
				int width = getWidth();
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {
					if (majorTickLocations[i] <= width) {
						rightMargin = (int) Math.ceil(measureText(majorLabels[majorLabels.length - 1], g).getWidth() / 2);
						break;
					}
				}
				for (int i = 0; i < majorLabels.length; i++) {
					prefW += measureText(majorLabels[i], g).getWidth();
				}
				// Height grows by one gap plus one label height. Width is the sum of all label
				// widths.
				prefH = (float) (prefH + tickMarkLength + measureText(majorLabels[0], g).getHeight());
			}
			if (labelsAreVisible) {
				prefH += tickMarkLength;
				g.setFont(g.getFont().deriveFont(12f));
				String title = model.getTitleLabel();
				if (!title.isEmpty()) {
					Rectangle2D stringBounds = measureText(title, g);
					prefH += stringBounds.getHeight();
					prefW = Math.max(prefW, (float) stringBounds.getWidth());
				}
				if (subTitleVisible) {
					final String subTitle = model.getSubTitleLabel();
					if (!subTitle.isEmpty()) {
						Rectangle2D stringBounds = measureText(subTitle, g);
						prefH += stringBounds.getHeight();
						prefW = Math.max(prefW, (float) stringBounds.getWidth());
					}

				}
			}
			prefH += tickMarkLength;
		} else if (axis == Y_AXIS) {
			// Reserves a digit's height above and below, since labels are centred on the top and
			// bottom ticks.
			topMargin = bottomMargin = (int) Math.ceil(measureText("0", g).getHeight());
			if (axisLineIsVisible) {
				prefW += 1;
			}
			if (tickMarksAreVisible) {
				prefW += tickMarkLength;
				if (!tickLabelsAreVisible) {
					prefH = majorTickLocations.length;
				}
			}
			if (tickLabelsAreVisible) {
				// Labels start one gap beyond the tick marks. The width needed is that offset plus
				// the widest label.
				float tickLabelLeft = prefW + tickMarkLength;
				float labelRight = 0;
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {
					Rectangle2D bounds = measureText(IChartPanel.DECIMAL_FORMAT.format(majorTicks[i]), g);
					if (labelRight < bounds.getWidth()) {
						labelRight = (float) bounds.getWidth();
					}
					prefH += bounds.getHeight();
				}
				prefW = tickLabelLeft + labelRight;
			}
			if (labelsAreVisible) {
				prefW += tickMarkLength;
				g.setFont(g.getFont().deriveFont(12f));
				String title = model.getTitleLabel();
				if (!title.isEmpty()) {
					Rectangle2D stringBounds = measureText(title, g);
					// Titles are drawn rotated on the vertical axis, so text height adds to the
					// width and text length bounds the height.
					prefW += stringBounds.getHeight();
					prefH = Math.max(prefH, (float) stringBounds.getWidth());
				}
				if (subTitleVisible) {
					final String subTitle = model.getSubTitleLabel();
					if (!subTitle.isEmpty()) {
						Rectangle2D stringBounds = measureText(subTitle, g);
						prefW += stringBounds.getHeight();
						prefH = Math.max(prefH, (float) stringBounds.getWidth());
					}
				}
			}
			prefW += tickMarkLength;
		}
		g.dispose();
		setPreferredSize(new Dimension((int) Math.ceil(prefW), (int) Math.ceil(prefH)));
	}

	/**
	 * Default model spanning 0 to 100, so the bar can be shown unconfigured. The axis stays
	 * X_AXIS.
	 */
	public AxisBar() {
		setModel(new SignalAxisModel(new LinearAxisModel.Builder(Range.between(0f, 100f)).build(),
				new LogAxisModel.Builder(Range.between(0f, 100f)).build(), false, SignalKind.CH1_RAW_SIGNAL));
	}

	public SignalAxisModel getModel() {
		return model;
	}

	/**
	 * createPropertyChangeListener returns the same instance each time, so the remove call finds
	 * the listener that was added.
	 */
	public void setModel(SignalAxisModel model) {
		SignalAxisModel oldModel = this.model;
		if (oldModel != null) {
			oldModel.removePropertyChangeListener(createPropertyChangeListener());
		}
		this.model = model;
		if (model != null) {
			model.addPropertyChangeListener(createPropertyChangeListener());
		}
		calculatePreferredSize();
		revalidate();
		repaint();
	}

	/**
	 * get axis
	 */
	public int getAxis() {
		return axis;
	}

	/**
	 * Set axis
	 */
	public void setAxis(int axis) {
		// The preferred size is not recomputed here. paintComponent resets it on the next paint.
		Validate.isTrue( axis == X_AXIS ||
				axis == Y_AXIS, "bad axis");
		this.axis = axis;
		repaint();
	}

	/**
	 * Reflects the margins from the most recent size calculation or paint.
	 */
	public Insets getAxisInsets() {
		return new Insets(topMargin, leftMargin, bottomMargin, rightMargin);
	}

	private Rectangle2D measureText(String text, Graphics2D g) {
		return g.getFont().getStringBounds(text, g.getFontRenderContext());
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(getFont().deriveFont(10f));
		int h = getHeight();
		int w = getWidth();
		if (isOpaque()) {
			g.setPaint(getBackground());
			g.fillRect(0, 0, w, h);
		}
		if (model == null) {
			return;
		}
		float[] majorTicks = model.getMajorTickValues();
		float[] majorTickLocations = model.getMajorTickLocations();
		FloatFormat format = IChartPanel.DECIMAL_FORMAT;
		float prefW = 0;
		float prefH = 0;
		if (axis == X_AXIS) {
			String[] majorLabels = new String[majorTicks.length];
			for (int i = 0, l = majorLabels.length; i < l; i++) {
				majorLabels[i] = format.format(majorTicks[i]);
			}
			if (tickLabelsAreVisible) {
				leftMargin = 0;
				for (int i = 0, ml = majorTickLocations.length; i < ml; i++) {
					if (0 <= majorTickLocations[i]) {
						leftMargin = (int) Math.ceil(measureText(majorLabels[i], g).getWidth() / 2);
						break;
					}
				}
				rightMargin = 0;
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {
					if (majorTickLocations[i] <= w) {
						rightMargin = (int) Math.ceil(measureText(majorLabels[majorLabels.length - 1], g).getWidth() / 2);
						break;
					}
				}
			} else {
				rightMargin = 0;
				leftMargin = 0;
			}
			if (axisLineIsVisible) {
				h--;
				prefH += 1;
				g.setPaint(axisLineColor);
				g.drawLine(leftMargin, 0, w - rightMargin, 0);
			}
			if (tickMarksAreVisible) {
				g.setPaint(tickColor);
				for (int i = 0, l = majorTickLocations.length; i < l; i++) {
					// Example: w = 300 with 10 px margins and location 0.5 gives 280 * 0.5 + 10 =
					// 150.
					int x = (int) ((w - leftMargin - rightMargin) * majorTickLocations[i] + leftMargin);
					// Location 1 would map to w - rightMargin, one pixel past the span, so the
					// last tick is pulled back onto the last pixel.
					if (i == l - 1) { // イレギュラー
						x = w - rightMargin - 1;
					}
					g.draw(new Line2D.Float(x, prefH, x, prefH + tickMarkLength));
				}
				prefH += tickMarkLength;
				if (!tickLabelsAreVisible) {
					prefW = majorTickLocations.length;
				}
			}
			if (tickLabelsAreVisible) {
				float tickLabelTop = prefH + tickMarkLength;
				g.setPaint(getForeground());
				Rectangle2D.Float oldBounds = null;
				for (int i = 0, l = majorTickLocations.length; i < l; i++) {
					// Each label is centred horizontally on its tick.
					float tickLabelLeft = ((w - leftMargin - rightMargin) * majorTickLocations[i] + leftMargin);
					Rectangle2D stringBounds = measureText(majorLabels[i], g);
					Rectangle2D.Float bounds = new Rectangle2D.Float(tickLabelLeft - (float) stringBounds.getWidth() / 2,
							tickLabelTop + (float) stringBounds.getHeight(), (float) stringBounds.getWidth(),
							(float) stringBounds.getHeight());

					// skip labels that would overlap the last drawn one
					if (oldBounds == null || !bounds.intersects(oldBounds)) {
						g.drawString(majorLabels[i], (float) (tickLabelLeft - stringBounds.getWidth() / 2),
								(float) (tickLabelTop + stringBounds.getHeight()));
						oldBounds = bounds;
					}
					prefW += stringBounds.getWidth();
				}
				prefH = (float) (tickLabelTop + measureText(majorLabels[0], g).getHeight());
			}
			if (labelsAreVisible) {
				prefH += tickMarkLength;
				g.setFont(g.getFont().deriveFont(12f));
				String title = model.getTitleLabel();
				if (!title.isEmpty()) {
					Rectangle2D stringBounds = measureText(title, g);
					prefH += stringBounds.getHeight();
					// The title is centred within the span between the margins, and its baseline
					// moves down as each line is added.
					g.drawString(title, (float) (leftMargin + ((w - leftMargin - rightMargin) - stringBounds.getWidth()) / 2),
							prefH);
					prefW = Math.max(prefW, (float) stringBounds.getWidth());
				}
				if (subTitleVisible) {
					final String subTitle = model.getSubTitleLabel();
					if (!subTitle.isEmpty()) {
						Rectangle2D stringBounds = measureText(subTitle, g);
						prefH += stringBounds.getHeight();
						g.drawString(subTitle,
								(float) (leftMargin + ((w - leftMargin - rightMargin) - stringBounds.getWidth()) / 2),
								prefH);
						prefW = Math.max(prefW, (float) stringBounds.getWidth());
					}

				}
			}
			prefH += tickMarkLength;
		} else if (axis == Y_AXIS) {
			topMargin = bottomMargin = (int) Math.round(measureText("0", g).getHeight());
			if (axisLineIsVisible) {
				prefW += 1;
				w--;
				g.setPaint(axisLineColor);
				// The axis line sits on the right edge, next to the plot area.
				g.drawLine(w, topMargin, w, (h - topMargin));
			}
			if (tickMarksAreVisible) {
				prefW += tickMarkLength;
				g.setPaint(tickColor);
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {
					// Ticks run leftward from the right edge across the axis-line and tick width.
					int x = (int) (w - prefW);
					// Inverted so location 0 is at the bottom. Example: h = 200 with 12 px margins
					// and location 0.25 gives 176 * 0.75 + 12 = 144.
					int y = (int) ((h - topMargin - bottomMargin) * (1 - majorTickLocations[i]) + topMargin);
					// Location 0 would land on h - bottomMargin, just below the span, so the first
					// tick is snapped to the last pixel inside it.
					if (i == 0) { // イレギュラー
						y = h - 1 - bottomMargin;
					}
					g.drawLine(x, y, w, y);
				}
				if (!tickLabelsAreVisible) {
					prefH = majorTickLocations.length;
				}
			}
			if (tickLabelsAreVisible) {
				float tickLabelLeft = prefW + tickMarkLength;
				g.setPaint(getForeground());
				float labelRight = 0;
				Rectangle2D.Float oldBounds = null;
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {
					String text = format.format(majorTicks[i]);
					Rectangle2D stringBounds = measureText(text, g);
					// The x of the label, right-aligned against the tick marks.
					float labelX = w - tickLabelLeft - (float) stringBounds.getWidth();
					// Half the font size is added to the baseline so the label sits roughly
					// centred on its tick.
					float y = (h - topMargin - bottomMargin) * (1 - majorTickLocations[i]) + topMargin
							+ g.getFont().getSize() / 2F;
					Rectangle2D.Float bounds = new Rectangle2D.Float(labelX, y, (float) stringBounds.getWidth(),
							(float) stringBounds.getHeight());
					// skip labels that would overlap the last drawn one
					if (oldBounds == null || !(bounds.intersects(oldBounds))) {
						g.drawString(text, labelX, y);
						oldBounds = bounds;
					}
					if (labelRight < stringBounds.getWidth()) {
						labelRight = (float) stringBounds.getWidth();
					}
				}
				prefW = tickLabelLeft + labelRight;
			}
			if (labelsAreVisible) {
				float stringWidth = 0;
				float stringHeight = 0;

				// A separate context measures the 12pt title without changing g's 10pt font. The
				// descent below comes from g's 10pt metrics.
				BufferedImage dummyImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
				Graphics2D dummyG = dummyImage.createGraphics();

				dummyG.setFont(g.getFont().deriveFont(12f));
				final FontMetrics fontMetrics = g.getFontMetrics();

				String title = model.getTitleLabel();
				if (!title.isEmpty()) {
					Rectangle2D stringBounds = measureText(title, dummyG);
					stringHeight += stringBounds.getHeight() + fontMetrics.getDescent();
					stringWidth = Math.max(stringWidth, (float) stringBounds.getWidth());
				}
				if (subTitleVisible) {
					final String subTitle = model.getSubTitleLabel();
					if (!subTitle.isEmpty()) {
						Rectangle2D stringBounds = measureText(subTitle, dummyG);
						stringHeight += stringBounds.getHeight();
						stringWidth = Math.max(stringWidth, (float) stringBounds.getWidth());
					}
				}

				dummyG.dispose();
				// The titles are rendered into an image whose width is the stacked text heights
				// and whose height is the longest text width.
				if (0 < stringWidth || 0 < stringHeight) {
					// draw the titles rotated into an image, then place it beside the tick labels
					BufferedImage bi = new BufferedImage((int) Math.ceil(stringHeight), (int) Math.ceil(stringWidth),
							BufferedImage.TYPE_INT_ARGB);
					Graphics2D dg = bi.createGraphics();
					dg.setFont(g.getFont().deriveFont(12f));
					dg.setPaint(getForeground());
					dg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					AffineTransform tra = dg.getTransform();
					// setToRotation replaces the transform with a -90 degree rotation, so text
					// runs bottom to top. The negative x, -(imageHeight + textWidth) / 2, centres
					// each string along the image's height.
					tra.setToRotation(-Math.PI / 2);
					dg.setTransform(tra);
					float stringPosY = 0.0f;
					title = model.getTitleLabel();
					if (!title.isEmpty()) {
						Rectangle2D stringBounds = measureText(title, dg);
						stringPosY += stringBounds.getHeight();
						dg.drawString(title, (float) (-(bi.getHeight() + stringBounds.getWidth()) / 2), stringPosY);
					}
					if (subTitleVisible) {
						final String subTitle = model.getSubTitleLabel();
						if (!subTitle.isEmpty()) {
							Rectangle2D stringBounds = measureText(subTitle, dg);
							stringPosY += stringBounds.getHeight();
							dg.drawString(subTitle, (float) (-(bi.getHeight() + stringBounds.getWidth()) / 2), stringPosY);
						}
					}
					dg.dispose();
					prefH = Math.max(prefH, bi.getHeight());
					prefW = prefW + tickMarkLength + bi.getWidth();
					// The rotated image is placed outermost on the left and centred vertically in
					// the bar.
					g.drawImage(bi, (int) (w - prefW), (h - bi.getHeight()) / 2, null);
				}
			}
			prefW += tickMarkLength;
		}
		// The preferred size is set from what was actually drawn, so the next layout pass uses the
		// painted size.
		setPreferredSize(new Dimension((int) Math.ceil(prefW), (int) Math.ceil(prefH)));
	}

	/**
	 * Created lazily once and reused, which setModel's remove-then-add pairing depends on.
	 */
	protected PropertyChangeListener createPropertyChangeListener() {
		if (propertyChangeListener == null) {
			propertyChangeListener = new AxisBarPropertyListener(this);
		}
		return propertyChangeListener;
	}

	/**
	 * Showing or hiding the subtitle changes the bar's extent, so the size is recomputed and
	 * layout is requested.
	 */
	public void setSubTitleVisible(boolean checkState) {
		this.subTitleVisible = checkState;
		calculatePreferredSize();
		revalidate();
		repaint();
	}

}
