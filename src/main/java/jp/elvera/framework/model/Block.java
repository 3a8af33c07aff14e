/*
 * Holds one sub-interval of a feature and reorders its two ends so start never exceeds end.
 * Equality and hashing use both ends.
 */
package jp.elvera.framework.model;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Block implements IBiologicalEntry.IBlock {

	private final int start;

	private final int end;

	/**
	 * Block(20, 5) and Block(5, 20) both store start 5 and end 20.
	 */
	public Block(final int first, final int second) {
		this.start = (first < second) ? first : second;
		this.end = (first < second) ? second : first;
	}

	@Override
	public int getEnd() {
		return end;
	}

	@Override
	public int getStart() {
		return start;
	}

	@Override
	public boolean equals(final Object o) {

		// Null fails instanceof, so equals(null) returns false.
		if (o instanceof Block == false) {
			return false;
		}

		final Block b = (Block) o;

		if (start == b.getStart() && end == b.getEnd()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(start).append(end).toHashCode();
	}
}
