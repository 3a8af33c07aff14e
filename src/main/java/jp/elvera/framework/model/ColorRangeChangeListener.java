/*
 * Pushes preference color changes into the color ranges a SignalColorRangeMap has already cached.
 * propertyChange picks one of three property names. The matching update method rebuilds each
 * cached entry with the new color and stores it back through the owner's setColorRange, which
 * fires the owner's own change event.
 */
package jp.elvera.framework.model;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class ColorRangeChangeListener implements PropertyChangeListener {

	/**
	 * The map whose rangeCache is walked and updated; the constructor rejects null.
	 */
	final SignalColorRangeMap owner;

	ColorRangeChangeListener(SignalColorRangeMap owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Other property names are ignored, and the new value must be a Color or the cast throws.
		String propertyName = evt.getPropertyName();
		if ("lowerColor".equals(propertyName)) {
			updateLowerColor((Color) evt.getNewValue());
		} else if ("middleColor".equals(propertyName)) {
			updateMiddleColor((Color) evt.getNewValue());
		} else if ("upperColor".equals(propertyName)) {
			updateUpperColor((Color) evt.getNewValue());
		}
	}

	private void updateLowerColor(Color lowerColor) {
		// Only kinds already present in the lazy cache are touched. Putting a new value for a key
		// already in the backing HashMap is not a structural change, so the loop over that same
		// map goes on. Each entry is rebuilt as an RGBColorRange.
		for (Map.Entry<SignalKind, IColorRange> entry : ((Set<Map.Entry<SignalKind, IColorRange>>) owner.rangeCache
				.entrySet())) {
			IColorRange colorRange = entry.getValue();
			IColorRange newRange = new RGBColorRange(colorRange.getLowerValue(), lowerColor,
					colorRange.getUpperValue(), colorRange.getUpperColor(), colorRange.getScaleType(),
					colorRange.getAnchorValue(), colorRange.getAnchorColor());
			owner.setColorRange(entry.getKey(), newRange);
		}
	}

	private void updateMiddleColor(Color middleColor) {
		for (Map.Entry<SignalKind, IColorRange> entry : ((Set<Map.Entry<SignalKind, IColorRange>>) owner.rangeCache
				.entrySet())) {
			IColorRange colorRange = entry.getValue();
			// The middle color becomes the range's anchor color, and every other field is copied
			// unchanged.
			IColorRange newRange = new RGBColorRange(colorRange.getLowerValue(), colorRange.getLowerColor(),
					colorRange.getUpperValue(), colorRange.getUpperColor(), colorRange.getScaleType(),
					colorRange.getAnchorValue(), middleColor);
			owner.setColorRange(entry.getKey(), newRange);
		}
	}

	private void updateUpperColor(Color upperColor) {
		for (Map.Entry<SignalKind, IColorRange> entry : ((Set<Map.Entry<SignalKind, IColorRange>>) owner.rangeCache
				.entrySet())) {
			IColorRange colorRange = entry.getValue();
			IColorRange newRange = new RGBColorRange(colorRange.getLowerValue(), colorRange.getLowerColor(),
					colorRange.getUpperValue(), upperColor, colorRange.getScaleType(), colorRange.getAnchorValue(),
					colorRange.getAnchorColor());
			owner.setColorRange(entry.getKey(), newRange);
		}
	}

}
