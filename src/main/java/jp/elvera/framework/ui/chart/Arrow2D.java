package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * 二点を結ぶ矢印の図形
 * 
 * The shaft stops short of both points by the marker radius, so the head stays visible beside the
 * marker it points at. A missing end point, or two points closer than two radii, give an empty
 * shape.
 */
class Arrow2D extends Path2D.Float {

	private static final long serialVersionUID = 1L;

	/** Gap kept free around each end point: the radius of the colour disc. */
	private static final float GAP = 6f;

	/** Length of the two strokes of the head. */
	private static final float HEAD_LENGTH = 6f;

	/** Angle between the shaft and each stroke of the head. */
	private static final double HEAD_ANGLE = Math.toRadians(25);

	/** Colour the caller paints the arrow with. */
	final Color color;

	Arrow2D(final Point2D.Float from, final Point2D.Float to, final Color color) {
		this.color = color;
		if (from == null || to == null) {
			return;
		}
		final double length = from.distance(to);
		if (length <= 2 * GAP) {
			return;
		}
		final double angle = Math.atan2(to.y - from.y, to.x - from.x);
		final double cos = Math.cos(angle);
		final double sin = Math.sin(angle);
		final double tipX = to.x - cos * GAP;
		final double tipY = to.y - sin * GAP;
		moveTo(from.x + cos * GAP, from.y + sin * GAP);
		lineTo(tipX, tipY);
		// the head: two strokes back from the tip, one on each side of the shaft
		for (final double side : new double[] { angle + Math.PI - HEAD_ANGLE, angle + Math.PI + HEAD_ANGLE }) {
			moveTo(tipX, tipY);
			lineTo(tipX + Math.cos(side) * HEAD_LENGTH, tipY + Math.sin(side) * HEAD_LENGTH);
		}
	}
}
