package jp.elvera.framework.model;

/**
 * data type for genome position.
 * position requires chrom, start, end.
 * This class does not check whether start or end is negative value.
 * 
 */
public class ChromPosition {

	/** start position for BED file. */
	public static final int BED_START = 1;

	/** start position for general GFF file. */
	public static final int GFF_START = 0;

	private final int start;

	private final int end;

	private final String chrom;

	private final int hash;

	public ChromPosition(final String chrom, final int s, final int e) {
		this.chrom = chrom;

		// The endpoints are swapped into order, so (chrom, 8, 3) and (chrom, 3, 8) are equal and
		// share a hash.
		if (e < s) {
			this.start = e;
			this.end = s;
		} else {
			this.start = s;
			this.end = e;
		}

		// hash from the normalized position so that equal positions share a hash
		hash = String.format("%1$s:%2$d-%3$d", chrom, start, end).hashCode();
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public String getChrom() {
		return chrom;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof ChromPosition) {
			final ChromPosition lp = (ChromPosition) obj;

			// Two positions are equal only when chrom is non-null and equal and both ordered
			// endpoints match.
			if (chrom != null && chrom.equals(lp.getChrom()) && start == lp.getStart() && end == lp.getEnd()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String toString() {
		return "ChromPosition [chrom=" + chrom + ", start=" + start + ", end=" + end + "]";
	}

	public int getCenter() {
		// This divides in double and truncates toward zero: start 3 and end 8 give 5.5, returned
		// as 5.
		return (int) (start + (end - start) / 2.0d);
	}

}
