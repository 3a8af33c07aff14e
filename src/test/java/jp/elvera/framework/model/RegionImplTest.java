/*
 * Tests RegionImpl on entries set in no particular order. It checks lookup by ID, by a set of IDs,
 * by chromosome, by an inclusive interval, all entries, the extent of a chromosome and an unknown
 * chromosome, with results sorted by chromosome and start. It also checks that the strand decides
 * which coordinate counts as the start.
 */
package jp.elvera.framework.model;

import static jp.elvera.framework.model.MeasurementGenomeTableTest.ids;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class RegionImplTest {

    @Test
    void answersByIdChromosomeIntervalAndExtentSorted() {
        final RegionImpl region = new RegionImpl("R1", "Peaks", true);
        final BiologicalEntry a = new BiologicalEntry("a", "chr1", 200, 100, "a", 1, IChrom.Strand.PLUS, null);
        // The entries go in as c, d, a, b and must come out sorted by chromosome and then start.
        region.setEntries(new IBiologicalEntry[] {
            new BiologicalEntry("c", "chr1", 600, 500, "c", 1, IChrom.Strand.MINUS, null),
            new BiologicalEntry("d", "chr2", 50, 10, "d", 1, IChrom.Strand.PLUS, null),
            a,
            new BiologicalEntry("b", "chr1", 400, 150, "b", 1, IChrom.Strand.PLUS, null) });

        assertSame(a, region.getEntry("a"));
        // Asked for c and then a, the region still returns a before c.
        assertEquals(List.of("a", "c"), ids(region.getEntries(new String[] { "c", "a" })));
        assertEquals(List.of("a", "b", "c"), ids(region.getEntries("chr1")));
        // 300..550 overlaps b (150..400) and c (500..600), but not a, which ends at 200.
        assertEquals(List.of("b", "c"), ids(region.getEntries(new ChromPosition("chr1", 300, 550))));
        // Both bounds are inclusive: a ends at 200 and c starts at 500.
        assertEquals(List.of("a", "b", "c"), ids(region.getEntries(new ChromPosition("chr1", 200, 500))));
        assertEquals(List.of("a", "b", "c", "d"), ids(region.getEntries()));
        // The extent starts at 1 rather than at the lowest start of 100, and ends at c's 600.
        assertEquals(new ChromPosition("chr1", 1, 600), region.getStartEnd("chr1"));
        // An unknown chromosome gives an empty array.
        assertEquals(0, region.getEntries("chrX").length);
        // A minus-strand entry starts at its higher coordinate.
        assertEquals(List.of(600, 500), List.of(region.getEntry("c").getStartByStrand(), region.getEntry("c").getEndByStrand()));
        assertEquals(List.of(100, 200), List.of(a.getStartByStrand(), a.getEndByStrand()));
    }
}
