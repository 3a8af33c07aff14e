/*
 * Formats floats with digit grouping and up to four decimals, switching to scientific notation for
 * magnitudes below 0.0001 or at least 100000.
 */
package jp.elvera.framework.ui.text;

import java.text.DecimalFormat;

public class FloatFormat extends DecimalFormat {

	private static final long serialVersionUID = 776886094964184228L;

	private static final String FORMAT_PATTERN = "###,###.####";

	private static final float UPPER_LIMIT = 100 * 1000;

	private static final float LOWER_LIMIT = 0.0001f;
	
	private static final DecimalFormat SCIENTIFIC_FORMAT = new DecimalFormat("0.0###E0");

	public FloatFormat() {
		super(FORMAT_PATTERN);
	}

	public String format(float val) {
		// Zero is caught first, because its magnitude is below LOWER_LIMIT and would otherwise
		// print as 0.0E0.
		if (val == 0) {
			return super.format(val);
		}
		
		// Values too small or too large for the plain pattern use scientific notation
		if (Math.abs(val) < LOWER_LIMIT) {
			return SCIENTIFIC_FORMAT.format(val);
		}

		// For example, 123456 becomes 1.2346E5.
		if (Math.abs(val) >= UPPER_LIMIT) {
			return SCIENTIFIC_FORMAT.format(val);
		}

		return super.format(val);
	}

}
