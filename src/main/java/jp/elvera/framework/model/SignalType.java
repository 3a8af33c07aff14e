/*
 * Lists five signal types, each with a display name that toString returns and that get matches
 * regardless of case.
 */
package jp.elvera.framework.model;

public enum SignalType {
	CH1_RAW_SIGNAL("Ch1 Raw Signal"), CH1_RESERVED("Ch1 Reserved"), CH2_RAW_SIGNAL("Ch2 Raw Signal"),
	CH2_RESERVED("Ch2 Reserved"), PROCESSED_SIGNAL("Processed Signal");

	private String name;

	private SignalType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns null for a null or unmatched name. For example, "ch1 raw signal" yields
	 * CH1_RAW_SIGNAL.
	 */
	public static SignalType get(final String name) {
		if (name == null) {
			return null;
		}
		for (SignalType type : values()) {
			if (type.name.toUpperCase().equals(name.toUpperCase())) {
				return type;
			}
		}
		return null;
	}
}
