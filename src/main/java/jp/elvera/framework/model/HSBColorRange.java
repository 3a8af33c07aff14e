package jp.elvera.framework.model;

import java.awt.Color;

import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <code>HSBColorRange</code> converts a numeric value to an HSB color.
 *
 */
public class HSBColorRange extends AbstractColorRange {
	/**
	 * Creates a new <code>HSBColorRange</code> object with an anchor value and
	 * color.
	 *
	 * @param lowerValue
	 *            The lower numeric value.
	 * @param lowerColor
	 *            The lower color.
	 * @param upperValue
	 *            The upper numeric value.
	 * @param upperColor
	 *            The upper color.
	 * @param scaleType
	 *            The scale type.
	 * @param anchorValue
	 *            The anchor numeric value.
	 * @param anchorColor
	 *            The anchor color.
	 */
	public HSBColorRange(float lowerValue, Color lowerColor, float upperValue, Color upperColor,
			ScaleType scaleType, float anchorValue, Color anchorColor) {
		super(lowerValue, lowerColor, upperValue, upperColor, scaleType, anchorValue, anchorColor);
	}

	/**
	 * Creates a new <code>HSBColorRange</code> object with a scale type.
	 *
	 * @param lowerValue
	 *            The lower numeric value.
	 * @param lowerColor
	 *            The lower color.
	 * @param upperValue
	 *            The upper numeric value.
	 * @param upperColor
	 *            The upper color.
	 * @param scaleType
	 *            The scale type.
	 */
	public HSBColorRange(float lowerValue, Color lowerColor, float upperValue, Color upperColor, ScaleType scaleType) {
		super(lowerValue, lowerColor, upperValue, upperColor, scaleType);
	}

	/**
	 * Creates a new <code>HSBColorRange</code> object.
	 *
	 * @param lowerValue
	 *            The lower numeric value.
	 * @param lowerColor
	 *            The lower color.
	 * @param upperValue
	 *            The upper numeric value.
	 * @param upperColor
	 *            The upper color.
	 */
	public HSBColorRange(float lowerValue, Color lowerColor, float upperValue, Color upperColor) {
		super(lowerValue, lowerColor, upperValue, upperColor);
	}

	/**
	 * @see jp.elvera.framework.model.AbstractColorRange#locationToColor(float)
	 */
	@Override
	public Color locationToColor(float location) {
		// NaN must be caught first: every comparison with NaN is false, so the range check below
		// would let it pass.
		if (Float.isNaN(location)) {
			throw new IllegalArgumentException("location is not a number.");
		} else if (location < 0.0f || 1.0f < location) {
			throw new IllegalArgumentException("location is out of range.");
		}
		// The end locations return the end colors.
		if (location <= 0.0f) {
			return this.lowerColor;
		} else if (1.0f <= location) {
			return this.upperColor;
		}
		// Gets HSB values from the specified color.
		float[] lowerHSB = Color.RGBtoHSB(this.lowerColor.getRed(), this.lowerColor.getGreen(),
				this.lowerColor.getBlue(), null);
		float[] upperHSB = Color.RGBtoHSB(this.upperColor.getRed(), this.upperColor.getGreen(),
				this.upperColor.getBlue(), null);
		// Converts into HSB color.
		float[] hsb = new float[3];
		// The anchor is ignored when its color is null, its value is NaN, or the scale is LOG and
		// the anchor is not positive.
		if (this.anchorColor == null || Float.isNaN(this.anchorValue)
				|| (this.scaleType == ScaleType.LOG && this.anchorValue <= 0.0f)) {
			// No anchor.
			for (int i = 0; i < 3; i++) {
				// Hue, saturation and brightness are interpolated separately. Hue moves
				// numerically, so from 0.9 to 0.1 at location 0.5 it gives 0.5, not 0.0.
				hsb[i] = lowerHSB[i] + location * (upperHSB[i] - lowerHSB[i]);
			}
		} else {
			// Converts the anchor color into the HSB color.
			float[] anchorHSB = Color.RGBtoHSB(this.anchorColor.getRed(), this.anchorColor.getGreen(),
					this.anchorColor.getBlue(), null);
			float anchorLocation = this.valueToLocation(this.anchorValue);
			// The range is split at the anchor, and each part gets its own interpolation. With
			// anchorLocation 0.25, location 0.125 lies halfway from lower to anchor, and 0.625
			// lies halfway from anchor to upper. Neither divisor can be zero, since 0 < location <
			// 1 here.
			if (location < anchorLocation) {
				for (int i = 0; i < 3; i++) {
					hsb[i] = lowerHSB[i] + location / anchorLocation * (anchorHSB[i] - lowerHSB[i]);
				}
			} else {
				for (int i = 0; i < 3; i++) {
					hsb[i] = anchorHSB[i]
							+ (location - anchorLocation) / (1.0f - anchorLocation) * (upperHSB[i] - anchorHSB[i]);
				}
			}
		}
		// Returns the color from the HSB color.
		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;
		// Subclass instances are accepted. The same seven properties are compared here as are
		// hashed in hashCode.
		if (obj != null && HSBColorRange.class.isAssignableFrom(obj.getClass())) {
			HSBColorRange r2 = (HSBColorRange) obj;
			isEquals = new EqualsBuilder().append(this.getLowerValue(), r2.getLowerValue())
					.append(this.getLowerColor(), r2.getLowerColor())
					.append(this.getUpperValue(), r2.getUpperValue())
					.append(this.getUpperColor(), r2.getUpperColor())
					.append(this.getScaleType(), r2.getScaleType())
					.append(this.getAnchorValue(), r2.getAnchorValue())
					.append(this.getAnchorColor(), r2.getAnchorColor()).isEquals();
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(this.getLowerValue()).append(this.getLowerColor())
				.append(this.getUpperValue()).append(this.getUpperColor()).append(this.getScaleType())
				.append(this.getAnchorValue()).append(this.getAnchorColor()).toHashCode();
	}
}
