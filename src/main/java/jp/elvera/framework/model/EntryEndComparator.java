/*
 * Orders biological entries by end position, breaking ties by start position.
 */
package jp.elvera.framework.model;

public class EntryEndComparator extends BiologicalEntryComparator {

	public EntryEndComparator() {

	}

	@Override
	protected int compareLocations(IBiologicalEntry be1, IBiologicalEntry be2) {
		// Boxed compareTo avoids the overflow that subtracting two ints could cause.
		int retval = Integer.valueOf(be1.getEnd()).
				compareTo(Integer.valueOf(be2.getEnd()));
		if (retval == 0) {
			retval = Integer.valueOf(be1.getStart()).
					compareTo(Integer.valueOf(be2.getStart()));
		}
		return retval;
	}
}
