/*
 * Tests TranscriptExpressionTable, which merges per-sample tables of transcript id, gene id, gene
 * name, TPM and count into one wide table. Rows are sorted by transcript id, and each sample adds
 * a TPM column and a count column in the map's order. A transcript a sample lacks gets 0 and 0.
 * validateMerged returns the row count and throws once a sample table no longer matches. merge
 * refuses an existing output and a transcript whose gene annotation differs between samples.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TranscriptExpressionTableTest {

    /**
     * Writes the header, then one row per argument, split on spaces into exactly five fields.
     */
    private static Path table(Path file, String... rows) throws IOException {
        try (BufferedWriter writer = PipelineTextIO.writer(file)) {
            writer.write(TranscriptExpressionTable.HEADER);
            writer.newLine();
            for (String row : rows) {
                String[] fields = row.split(" ");
                TranscriptExpressionTable.writeRow(writer, fields[0], fields[1], fields[2], fields[3], fields[4]);
            }
        }
        return file;
    }

    @Test
    void mergesSampleTablesIntoTheWideTableAndValidatesIt(@TempDir Path dir) throws Exception {
        // The LinkedHashMap keeps s2 before s1, which fixes the column order of the merged table.
        Map<String, Path> samples = new LinkedHashMap<>();
        samples.put("s2", table(dir.resolve("s2_transcript.txt.gz"), "T2 G1 Alpha 1E+1 3", "T1 G1 Alpha 2.5 4"));
        samples.put("s1", table(dir.resolve("s1_transcript.txt.gz"), "T3 G2 Beta 1 1"));
        Path merged = dir.resolve(TranscriptExpressionTable.MERGED_FILENAME);
        TranscriptExpressionTable.merge(samples, merged);

        try (BufferedReader reader = PipelineTextIO.reader(merged)) {
            // T1 sorts before T2 although s2 lists T2 first, and the TPM "1E+1" is written as 10.
            assertEquals(List.of("transcript_id\tgene_id\tgene_name\ts2_tpm\ts2_count\ts1_tpm\ts1_count",
                    "T1\tG1\tAlpha\t2.5\t4\t0\t0", "T2\tG1\tAlpha\t10\t3\t0\t0", "T3\tG2\tBeta\t0\t0\t1\t1"),
                    reader.lines().toList());
        }
        // Three distinct transcripts give three rows.
        assertEquals(3, TranscriptExpressionTable.validateMerged(samples, merged));
        // The merged file already exists, so a second merge to it throws.
        assertThrows(IOException.class, () -> TranscriptExpressionTable.merge(samples, merged));

        // The new s1 table gives T3 count 2 instead of 1, so the merged table no longer matches
        // it.
        table(Files.createDirectory(dir.resolve("changed")).resolve("s1.txt"), "T3 G2 Beta 1 2");
        samples.put("s1", dir.resolve("changed/s1.txt"));
        assertThrows(IOException.class, () -> TranscriptExpressionTable.validateMerged(samples, merged));
        // T1 maps to G1 Alpha in s2 but to G9 Other here, so merging to a fresh file still fails.
        samples.put("s1", table(dir.resolve("conflict.txt"), "T1 G9 Other 1 1"));
        assertThrows(IOException.class, () -> TranscriptExpressionTable.merge(samples, dir.resolve("other.txt.gz")));
    }
}
