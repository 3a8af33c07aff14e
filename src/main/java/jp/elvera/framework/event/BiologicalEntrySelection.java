/*
 * Immutable value that names a selected biological entry, optionally narrowed to one block of it.
 * A non-negative index marks a block selection. The one-argument constructor stores -1 to mean the
 * whole entry. equals and hashCode both combine the entry with the raw index, so selections of the
 * same entry with different indexes are distinct keys.
 */
package jp.elvera.framework.event;

import jp.elvera.framework.model.IBiologicalEntry;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class BiologicalEntrySelection {

    private static final String entryLabel = "entry";

    private static final String indexLabel = "index";

    private final IBiologicalEntry entry;

    /**
     * Negative means the whole entry, and isBlockSelection tests only the sign. equals still
     * compares the exact number.
     */
    private final int blockIndex;

    public BiologicalEntrySelection(final IBiologicalEntry entry, final int blockIndex) {
        // Only the entry is validated. Any int is accepted as the index.
        Validate.notNull(entry, "entry is null");
        this.entry = entry;
        this.blockIndex = blockIndex;
    }

    public BiologicalEntrySelection(final IBiologicalEntry entry) {
        this(entry, -1);
    }

    public IBiologicalEntry getEntry() {
        return this.entry;
    }

    public boolean isBlockSelection() {
        return 0 <= this.blockIndex;
    }

    public int getBlockIndex() {
        return this.blockIndex;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        // isAssignableFrom lets a subclass instance compare equal to a base instance when both
        // fields match.
        if ((o != null) && BiologicalEntrySelection.class.isAssignableFrom(o.getClass())) {
            final BiologicalEntrySelection b = (BiologicalEntrySelection) o;
            result = new EqualsBuilder()
                    .append(getEntry(), b.getEntry())
                    .append(getBlockIndex(), b.getBlockIndex())
                    .isEquals();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd, non-zero seed and multiplier. The fields match equals, so
        // equal selections hash alike.
        return new HashCodeBuilder(17, 37)
                .append(getEntry())
                .append(getBlockIndex())
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append(BiologicalEntrySelection.entryLabel, getEntry())
                .append(BiologicalEntrySelection.indexLabel, getBlockIndex())
                .toString();
    }

}
