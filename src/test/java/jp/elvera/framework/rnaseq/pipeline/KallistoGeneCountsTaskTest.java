/*
 * Runs KallistoGeneCountsTask on a small GTF and kallisto abundance table, then checks the gene
 * table, exclusion report, transcript table and result map it writes. It also checks that an input
 * with no matching transcript makes the task throw NoMatchingGenes after it has still written its
 * report.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KallistoGeneCountsTaskTest {

    /**
     * Reads through PipelineTextIO, so the .gz gene table is decompressed just like the plain
     * outputs.
     */
    private static List<String> lines(Path file) throws Exception {
        try (BufferedReader reader = PipelineTextIO.reader(file)) {
            return reader.lines().toList();
        }
    }

    @Test
    void sumsTranscriptsPerGeneAndRefusesWhenNoGeneMatches(@TempDir Path dir) throws Exception {
        // T1.1 appears on both a transcript line and an exon line. G1's name Alpha appears only on
        // the gene line, while G2 carries gene_name on its transcript line.
        Path gtf = Files.writeString(dir.resolve("genes.gtf"), """
                #!genome-build test
                chr1\tt\ttranscript\t1\t100\t.\t+\t.\tgene_id "G1"; transcript_id "T1.1";
                chr1\tt\texon\t1\t100\t.\t+\t.\tgene_id "G1"; transcript_id "T1.1";
                chr1\tt\tgene\t1\t300\t.\t+\t.\tgene_id "G1"; gene_name "Alpha";
                chr1\tt\ttranscript\t200\t300\t.\t+\t.\tgene_id "G1"; transcript_id "T2";
                chr1\tt\ttranscript\t400\t500\t.\t-\t.\tgene_id "G2"; transcript_id "T3.4"; gene_name "Beta";
                """);
        // T2.3 differs from the GTF's T2 and T3.1 from the GTF's T3.4, yet both land on their
        // genes below; T9 appears on no GTF line.
        Path abundance = Files.writeString(dir.resolve("abundance.tsv"), """
                target_id\tlength\teff_length\test_counts\ttpm
                T1.1\t100\t80\t10\t5.5
                T2.3\t100\t80\t4\t1.5
                T3.1\t100\t80\t6\t3
                T9\t100\t80\t2\t1
                """);
        Path genes = dir.resolve("s1_gene.txt.gz");
        Path report = dir.resolve("s1_excluded.txt");
        Path transcripts = TranscriptExpressionTable.besideGeneTable(genes);
        var task = new KallistoGeneCountsTask("s1", abundance, gtf, genes, report, transcripts);
        Map<String, Object> result = (Map<String, Object>) task.call();

        // G1 sums T1.1 and T2.3: tpm 5.5 + 1.5 = 7.0 and count 10 + 4 = 14. G2 is T3.1 alone, with
        // tpm 3 and count 6.
        assertEquals(List.of("gene_id\tgene_name\ttpm\tcount", "G1\tAlpha\t7.0\t14", "G2\tBeta\t3\t6"), lines(genes));
        // T9 is the only excluded row, and the trailing lines total it: one transcript, est_count
        // 2, tpm 1.
        assertEquals(List.of("transcript_id\test_count\ttpm\treason", "T9\t2\t1\tNo unique matching transcript in GTF",
                "# excluded_transcripts\t1", "# excluded_est_count\t2", "# excluded_tpm\t1"), lines(report));
        assertEquals("G1", TranscriptExpressionTable.read(transcripts).get("T2.3").geneId());
        // Unmatched transcripts are still listed, with an empty gene ID.
        assertEquals("", TranscriptExpressionTable.read(transcripts).get("T9").geneId());
        assertEquals(2L, result.get("transcriptCount"));
        assertEquals(1L, result.get("excludedTranscripts"));
        // The validator's record count matches the two gene rows.
        assertEquals(2, PipelineArtifactValidator.validate(task, List.of(abundance, gtf),
                List.of(genes, report, transcripts), result).get("records"));

        Path unmatched = Files.writeString(dir.resolve("other.tsv"), "target_id\tlength\teff_length\test_counts\ttpm\nX1\t9\t9\t1\t1\n");
        // X1 appears on no GTF line, so no gene gets a count and call throws; the exception's
        // report field points at the exclusion file that was written.
        var refused = assertThrows(KallistoGeneCountsTask.NoMatchingGenes.class, () -> new KallistoGeneCountsTask("s2",
                unmatched, gtf, dir.resolve("s2_gene.txt"), dir.resolve("s2_excluded.txt"), dir.resolve("s2_transcript.txt")).call());
        assertTrue(Files.readString(refused.report).contains("# excluded_transcripts\t1"));
        assertEquals("no_matching_genes", PipelineAutoRetry.classify(refused, List.of()).kind());
    }
}
