/*
 * Tests MeasurementGenomeTable over a measurement list whose items are also genome features,
 * through a Probe class that passes each feature getter to a wrapped BiologicalEntry. The list
 * belongs to a series whose all-measurements list holds one extra probe, c, so the expected
 * answers show that queries are limited to the list's own items. Each query runs on a newly built
 * table, so lookup by ID, by chromosome, by overlapping interval, the chromosome extent and the
 * chromosome names are each checked as the first call.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class MeasurementGenomeTableTest {

    /** A measurement that is also a genome feature, as a host's measurements are. */
    static class Probe extends DefaultMeasurement implements IBiologicalEntry {
        private static final long serialVersionUID = 1L;
        /**
         * Every feature getter reads from this entry, while getID is not overridden and comes from
         * the measurement.
         */
        private final BiologicalEntry entry;

        Probe(String id, String chrom, int start, int end) {
            super(id);
            // BiologicalEntry takes the end before the start, so Probe's own start and end are
            // passed in swapped order; the score is 0 and the strand is plus.
            entry = new BiologicalEntry(id, chrom, end, start, id, 0, IChrom.Strand.PLUS, null);
        }

        @Override public String getName() { return entry.getName(); }
        @Override public String getChrom() { return entry.getChrom(); }
        @Override public int getStart() { return entry.getStart(); }
        @Override public int getEnd() { return entry.getEnd(); }
        @Override public float getScore() { return entry.getScore(); }
        @Override public IChrom.Strand getStrand() { return entry.getStrand(); }
        @Override public int getCenter() { return entry.getCenter(); }
        @Override public int getStartByStrand() { return entry.getStartByStrand(); }
        @Override public int getEndByStrand() { return entry.getEndByStrand(); }
        @Override public IBlock getBlockAt(int index) { return entry.getBlockAt(index); }
        @Override public int getBlockCount() { return entry.getBlockCount(); }
        @Override public IBlock[] getBlocks() { return entry.getBlocks(); }
    }

    /**
     * Keeps the array order, so comparing these lists also checks the order of the results.
     */
    static List<String> ids(IBiologicalEntry[] entries) {
        return Arrays.stream(entries).map(IBiologicalEntry::getID).toList();
    }

    @Test
    void answersEachQueryEvenAsTheFirstCall() {
        final Probe a = new Probe("a", "chr1", 100, 200), b = new Probe("b", "chr1", 150, 400);
        final Probe c = new Probe("c", "chr1", 500, 600), d = new Probe("d", "chr2", 10, 50);
        final TestSeries series = new TestSeries("S1");
        final DefaultMeasurementList all = new DefaultMeasurementList("all", "All Measurements");
        // The all-measurements list includes c, which the queried list leaves out.
        all.addAll(List.of(d, c, b, a));
        series.measurementLists.put("All Measurements", all);
        final DefaultMeasurementList list = new DefaultMeasurementList("ML", "ML");
        list.setSeries(series);
        // The items are added as d, b, a, yet results come back ordered by chromosome and start.
        list.addAll(List.of(d, b, a));

        // Each query runs on a fresh table, so it is the one that meets the unbuilt index.
        final Function<Function<MeasurementGenomeTable, Object>, Object> first = q -> q.apply(new MeasurementGenomeTable(list));
        assertSame(b, first.apply(t -> t.getEntry("b")));
        // The unknown ID x is dropped, and the result comes back as a, d rather than in the order
        // asked.
        assertEquals(List.of("a", "d"), ids((IBiologicalEntry[]) first.apply(t -> t.getEntries(new String[] { "d", "a", "x" }))));
        assertEquals(List.of("a", "b"), ids((IBiologicalEntry[]) first.apply(t -> t.getEntries("chr1"))));
        // 180..300 overlaps both a (100..200) and b (150..400).
        assertEquals(List.of("a", "b"), ids((IBiologicalEntry[]) first.apply(t -> t.getEntries(new ChromPosition("chr1", 180, 300)))));
        // 250..450 overlaps only b, because a ends at 200, before 250.
        assertEquals(List.of("b"), ids((IBiologicalEntry[]) first.apply(t -> t.getEntries(new ChromPosition("chr1", 250, 450)))));
        // Both bounds are inclusive: a ends at 200, b starts at 150.
        assertEquals(List.of("a", "b"), ids((IBiologicalEntry[]) first.apply(t -> t.getEntries(new ChromPosition("chr1", 200, 250)))));
        // 50..150 ends exactly where b starts, so b is included along with a.
        assertEquals(List.of("a", "b"), ids((IBiologicalEntry[]) first.apply(t -> t.getEntries(new ChromPosition("chr1", 50, 150)))));
        // The chr1 extent starts at 1, not at a's start of 100, and ends at b's 400; c's 600 is
        // not counted because c is not in the list.
        assertEquals(new ChromPosition("chr1", 1, 400), first.apply(t -> t.getStartEnd("chr1")));
        assertEquals(List.of("a", "b", "d"), ids((IBiologicalEntry[]) first.apply(MeasurementGenomeTable::getEntries)));
        // The chromosome names are sorted before comparing, so the order the table returns them in
        // is not checked.
        assertEquals(List.of("chr1", "chr2"), Arrays.stream((String[]) first.apply(MeasurementGenomeTable::getChroms)).sorted().toList());
    }
}
