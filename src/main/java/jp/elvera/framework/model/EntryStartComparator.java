/*
 * Orders biological entries by start position, breaking ties by end position.
 */
package jp.elvera.framework.model;

public class EntryStartComparator extends BiologicalEntryComparator {
	public EntryStartComparator() {

	}

	@Override
	protected int compareLocations(IBiologicalEntry be1, IBiologicalEntry be2) {
		int retval = Integer.valueOf(be1.getStart()).
				compareTo(Integer.valueOf(be2.getStart()));
		if (retval == 0) {
			// Entries with equal start and end compare as 0 here.
			retval = Integer.valueOf(be1.getEnd()).
					compareTo(Integer.valueOf(be2.getEnd()));
		}
		return retval;
	}
}
