/*
 * Feeds Sam2BamTask a hand-written SAM with three unsorted records and reads the BAM back with
 * htsjdk to check coordinate order and an index. It also checks that cleanup deletes only the
 * files that task produced, and that cleanup after a run refused because its BAM already exists
 * leaves that BAM intact.
 */
package jp.elvera.framework.rnaseq.task;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Sam2BamTaskTest {
    @TempDir
    Path dir;

    @Test
    void sortsTheSamIntoAnIndexedBamRemovesTheSamAndCleansOnlyItsOwnFiles() throws Exception {
        // The header declares unsorted order and a single 3000-base reference, so the records
        // below are valid against it.
        StringBuilder sam = new StringBuilder("@HD\tVN:1.6\tSO:unsorted\n@SQ\tSN:chr1\tLN:3000\n");
        // Starts are written as 500, 100, 300, so reading back 100, 300, 500 proves the records
        // were sorted.
        for (int position : new int[] {500, 100, 300}) {
            sam.append("r").append(position).append("\t0\tchr1\t").append(position)
                    .append("\t60\t4M\t*\t0\t0\tACGT\tIIII\n");
        }
        Path source = Files.writeString(dir.resolve("s1.sam"), sam);
        Path bam = dir.resolve("s1.bam");
        // Named like an htsjdk sorting spill file but made by no task; cleanup must leave it.
        Path otherSamplesSpill = Files.writeString(dir.resolve("sortingcollection.123.tmp"), "x");

        Sam2BamTask task = new Sam2BamTask("s1", source, bam);
        assertEquals(bam, task.call().get("destination"));
        // The source SAM is removed after a successful conversion.
        assertFalse(Files.exists(source));
        // The index is written beside the BAM as s1.bai, not s1.bam.bai.
        assertTrue(Files.exists(dir.resolve("s1.bai")));
        try (SamReader reader = SamReaderFactory.makeDefault().open(bam)) {
            assertTrue(reader.hasIndex());
            assertEquals(SAMFileHeader.SortOrder.coordinate, reader.getFileHeader().getSortOrder());
            List<Integer> starts = new ArrayList<>();
            for (SAMRecord record : reader) starts.add(record.getAlignmentStart());
            assertEquals(List.of(100, 300, 500), starts);
        }

        // cleanup after success removes both the BAM and its index.
        task.cleanup();
        assertFalse(Files.exists(bam) || Files.exists(dir.resolve("s1.bai")));
        assertTrue(Files.exists(otherSamplesSpill));
    }

    @Test
    void cleanupAfterARefusalKeepsTheExistingBam() throws Exception {
        Path source = Files.writeString(dir.resolve("s1.sam"), "@HD\tVN:1.6\n");
        // The BAM already exists, so call is expected to fail before writing it.
        Path bam = Files.writeString(dir.resolve("s1.bam"), "earlier run");
        Sam2BamTask task = new Sam2BamTask("s1", source, bam);
        assertThrows(ExecutionException.class, task::call);
        // cleanup must not delete an output this task never wrote.
        task.cleanup();
        assertEquals("earlier run", Files.readString(bam));
    }
}
