/*
 * Tests SampleImportInformation reading its import options from XML and writing them back: file
 * type, handling of duplicate IDs, cutoffs, the intervals or bins way of reducing values, strand
 * options and a reference track filter. Most checks run on a copy made by writing getXmlString and
 * parsing it again, so the options must survive that round trip. A document with a DOCTYPE is
 * refused with an exception whose cause mentions DOCTYPE.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SampleImportInformationTest {

    /**
     * Parses the XML the given object writes, giving a copy that holds only what the written form
     * carries.
     */
    static SampleImportInformation again(SampleImportInformation info) {
        return new SampleImportInformation(info.getXmlString());
    }

    @Test
    void readsAndWritesIntervalsBinsAndReferenceTrackAndRefusesADoctype() {
        // MaximumGap and Distance are written with a grouping comma, as 1,000 and 2,000, and come
        // back as 1000 and 2000.
        final SampleImportInformation intervals = again(new SampleImportInformation("<ImportInformation>"
                + "<FileType Type=\"BED\"/><Option1><SameIDTreat SameID=\"Average\"/><GreaterCutoff Cutoff=\"0.5\"/></Option1>"
                + "<Option2><Intervals MaximumGap=\"1,000\" MinimumSize=\"50\" Strand=\"Consider\" convertToAbsoluteValues=\"true\"/></Option2>"
                + "<Option3><ReferenceTrack FilterKind=\"Near\" ReferenceTrack=\"genes\" Distance=\"2,000\" Fringe=\"10\"/></Option3>"
                + "</ImportInformation>"));
        assertEquals("BED", intervals.getSampleFileFormat());
        assertEquals("Average", intervals.getSameIDTreat());
        assertTrue(intervals.isUseGreaterCutoff());
        assertEquals(0.5f, intervals.getGreaterCutoff());
        // Only a greater cutoff is given, so the less cutoff stays off.
        assertFalse(intervals.isUseLessCutoff());
        assertEquals(ReduceNumberWay.INTERVALS, intervals.getReduceWay());
        assertEquals(1000, intervals.getMaxGap());
        assertEquals(50, intervals.getMinSize());
        // The Strand value Consider makes isConsiderStrand true.
        assertTrue(intervals.isConsiderStrand());
        assertTrue(intervals.isConvertToAbsoluteValuesSelected());
        assertTrue(intervals.isUseReferenceTrack());
        assertEquals("genes", intervals.getReferenceTrack());
        assertEquals(2000, intervals.getDistance());
        assertEquals(10, intervals.getFringe());

        final SampleImportInformation bins = new SampleImportInformation();
        bins.setSampleFileFormat("WIG");
        bins.setReduceWay(ReduceNumberWay.BINS);
        bins.setBin(500);
        bins.setWeightingByLength(true);
        // Bins are chosen but considerBinStrand is never set, so the copy keeps it as null rather
        // than false.
        final SampleImportInformation undecided = again(bins); // no strand chosen
        assertEquals(ReduceNumberWay.BINS, undecided.getReduceWay());
        assertEquals(500, undecided.getBin());
        assertTrue(undecided.isWeightingByLength());
        assertNull(undecided.getConsiderBinStrand());
        // No reference track was set on this object, so the copy has none.
        assertFalse(undecided.isUseReferenceTrack());
        bins.setConsiderBinStrand(false);
        // Once set to false, the value survives as Boolean.FALSE, distinct from the null above.
        assertEquals(Boolean.FALSE, again(bins).getConsiderBinStrand());

        // The DOCTYPE declares only an internal entity, so the refusal comes from the declaration
        // itself, not from any file being read.
        final RuntimeException refused = assertThrows(RuntimeException.class, () -> new SampleImportInformation(
                "<!DOCTYPE ImportInformation [<!ENTITY x \"y\">]><ImportInformation><FileType Type=\"&x;\"/></ImportInformation>"));
        // The message is read from the cause, because the constructor's RuntimeException wraps the
        // parser's error.
        assertTrue(refused.getCause().getMessage().contains("DOCTYPE"), refused.getCause().getMessage());
    }
}
