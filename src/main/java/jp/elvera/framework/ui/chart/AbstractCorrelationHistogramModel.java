/*
 * Builds a 200-bin histogram over the range -1 to 1 from an array of values, and counts how many
 * values fall outside a lower or an upper threshold. setValues rebuilds the bins, the tallest-bin
 * count and then the selected count. Either threshold setter recomputes only the selected count.
 * Every setter updates state before firing its property change, so listeners read matching bars
 * and counts. The String setters map empty or unparsable text to null, which turns that threshold
 * off.
 */
package jp.elvera.framework.ui.chart;

import java.util.Arrays;
import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.model.ICorrelationHistogramModel;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractCorrelationHistogramModel extends PropertyChangeObservable
		implements ICorrelationHistogramModel {

	private static final Logger logger = Logger.getLogger(AbstractCorrelationHistogramModel.class.getName());

	public static final Float DEFAULT_LOWER_THRESHOLD = -0.9f;
	/**
	 * A null upper threshold means that, by default, only values below -0.9 are counted as
	 * selected.
	 */
	public static final Float DEFAULT_UPPER_THRESHOLD = null;

	/**
	 * 200 bins, each 0.01 wide. getBarData hands out this same array, which is cleared and
	 * refilled in place on every update.
	 */
	private int[] barData = new int[200];
	private Float lowerThreshold;
	private Float upperThreshold;
	private int maxCount = 0;
	private Float[] values;
	private int selectedCount;

	public AbstractCorrelationHistogramModel() {
		resetThresholds();
	}

	public AbstractCorrelationHistogramModel(Float[] values) {
		this();
		setValues(values);
	}

	private void resetThresholds() {
		this.lowerThreshold = DEFAULT_LOWER_THRESHOLD;
		this.upperThreshold = DEFAULT_UPPER_THRESHOLD;
	}

	@Override
	public Float getLowerThreshold() {
		return lowerThreshold;
	}

	@Override
	public void setLowerThreshold(Float lowerThreshold) {
		Float oldValue = this.lowerThreshold;
		this.lowerThreshold = lowerThreshold;
		updateSelectedCount();
		firePropertyChange("lowerThreshold", oldValue, lowerThreshold);
	}

	@Override
	public void setLowerThreshold(String lowerThreshold) {
		setLowerThreshold(parseFloat(lowerThreshold));
	}

	@Override
	public Float getUpperThreshold() {
		return upperThreshold;
	}

	@Override
	public void setUpperThreshold(Float upperThreshold) {
		Float oldValue = this.upperThreshold;
		this.upperThreshold = upperThreshold;
		updateSelectedCount();
		firePropertyChange("upperThreshold", oldValue, upperThreshold);
	}

	@Override
	public void setUpperThreshold(String upperThreshold) {
		setUpperThreshold(parseFloat(upperThreshold));
	}

	@Override
	public int[] getBarData() {
		return barData;
	}

	@Override
	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * Returns null for null or empty text and for text Float.parseFloat rejects, so a bad entry
	 * clears the threshold instead of throwing.
	 */
	protected Float parseFloat(String value) {
		if (StringUtils.isEmpty(value)) {
			return null;
		} else {
			Float newValue = null;
			try {
				newValue = Float.parseFloat(value);
			} catch (Exception ex) {
			}
			return newValue;
		}
	}

	/**
	 * A value counts once if it is below the lower threshold or above the upper one. A null
	 * threshold disables its side, and null values are ignored. Example: lower -0.9, upper null,
	 * values {-0.95, 0.2, null} gives 1.
	 */
	private void updateSelectedCount() {
		selectedCount = 0;
		if (this.values == null) {
			return;
		}
		for (Float value : this.values) {
			if (lowerThreshold != null && value != null && value < lowerThreshold) {
				selectedCount++;
			} else if (upperThreshold != null && value != null && value > upperThreshold) {
				selectedCount++;
			}
		}
	}

	@Override
	public int getSelectedCount() {
		return selectedCount;
	}

	@Override
	public int getDataCount() {
		return (values == null) ? 0 : values.length;
	}

	@Override
	public void setValues(Float[] values) {
		Float[] oldValues = this.values;
		this.values = values;
		updateHistogram();
		firePropertyChange("values", oldValues, values);
	}

	private void updateHistogram() {
		Arrays.fill(barData, 0);
		maxCount = 0;
		for (Float value : (values == null) ? new Float[0] : values) {
			if (value != null && !Float.isNaN(value)) {
				// Values at or beyond the ends are put in the end bins, so out-of-range input can
				// never index past the array.
				if (value >= +1.0) {
					barData[199]++;
				} else if (value <= -1.0) {
					barData[0]++;
				} else {
					// Maps -1..1 onto 0..200. Example: 0.25 gives (1.25 / 2) * 200 = 125, so it
					// lands in bin 125. The clamp below catches float rounding just under 1.
					int i = (int) Math.floor(((value + 1.0f) / 2.0f) * 200.0f);
					if (i >= 200) {
						i = 199;
					}
					barData[i]++;
				}
			}
		}
		int count = barData.length;
		for (int i = 0; i < count; i++) {
			maxCount = Math.max(maxCount, barData[i]);
		}
		// New values change which values lie outside the thresholds, so the count must follow the
		// rebuilt bins.
		updateSelectedCount();
	}
}
