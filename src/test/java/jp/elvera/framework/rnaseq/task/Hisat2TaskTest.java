/*
 * Builds a hisat2 index from a generated reference, aligns 50 read pairs cut from that same
 * reference with Hisat2Task, and checks the reported rate, the summary file and the number of SAM
 * records.
 */
package jp.elvera.framework.rnaseq.task;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Hisat2TaskTest {
    @TempDir
    Path dir;

    @Test
    void alignsPairedReadsAndReportsTheRateAndSummary() throws Exception {
        String reference = TinyReads.reference(2);
        Path index = TinyReads.index(dir, reference);
        Path r1 = TinyReads.fastq(dir.resolve("r1.fq"), reference, 50, false);
        Path r2 = TinyReads.fastq(dir.resolve("r2.fq"), reference, 50, true);
        Path sam = dir.resolve("s1.sam");
        Path summary = dir.resolve("s1.summary.txt");

        // The index argument is the index's first .1.ht2 file, while the result's "index" entry is
        // expected to be the base path without that suffix.
        Map<?, ?> result = new Hisat2Task("s1", Path.of("/usr/bin/hisat2"), index, List.of(r1, r2), sam, summary, false).call();
        // Every read is copied straight from the reference, so every pair is expected to align.
        assertEquals(1.0f, (Float) result.get("alignmentRate"), 0.001f);
        assertEquals(summary, result.get("summary"));
        assertEquals(dir.resolve("ref"), result.get("index"));
        assertTrue(Files.readString(summary).contains("Overall alignment rate: 100.00%"));
        // 50 pairs give 100 alignment records; header lines start with @ and are filtered out.
        assertEquals(100, Files.readAllLines(sam).stream().filter(l -> !l.startsWith("@")).count());
    }
}
