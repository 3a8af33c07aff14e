/*
 * Lists six signal kinds, each with a display label that toString returns and fromName maps back
 * to the constant.
 */
package jp.elvera.framework.model;

/**
 * シグナルの種類を定義します。
 *
 */
public enum SignalKind {

	PROCESSED_SIGNAL("Processed Signal"), //$NON-NLS-1$
	CH1_RAW_SIGNAL("Ch1 Raw Signal"), //$NON-NLS-1$
	CH1_RESERVED("Ch1 Reserved"), //$NON-NLS-1$
	CH2_RAW_SIGNAL("Ch2 Raw Signal"), //$NON-NLS-1$
	CH2_RESERVED("Ch2 Reserved"), //$NON-NLS-1$
	INTERMEDIATE_SIGNAL("Intermediate Signal"); //$NON-NLS-1$

	private final String label;

	private SignalKind(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Matches the exact label, not the constant name, and throws IllegalArgumentException for any
	 * other string, including null. Labels also prefix saved settings keys, so a changed label no
	 * longer matches keys already in saved files.
	 */
	public static SignalKind fromName(String value) {
		if (INTERMEDIATE_SIGNAL.label.equals(value)) {
			return INTERMEDIATE_SIGNAL;
		}
		if(PROCESSED_SIGNAL.label.equals(value)) {
			return PROCESSED_SIGNAL;
		}
		if(CH1_RAW_SIGNAL.label.equals(value)) {
			return CH1_RAW_SIGNAL;
		}
		if(CH1_RESERVED.label.equals(value)) {
			return CH1_RESERVED;
		}
		if(CH2_RAW_SIGNAL.label.equals(value)) {
			return CH2_RAW_SIGNAL;
		}
		if(CH2_RESERVED.label.equals(value)) {
			return CH2_RESERVED;
		}
		throw new IllegalArgumentException("Unknown name");
	}


}
