/*
 * Runs real gzip, fastp and hisat2 steps on generated FASTQ files, then validates each step's
 * outputs with PipelineArtifactChecks and its checkpoint data with PipelineArtifactValidator. The
 * steps chain together: gzip output is fastp input, and fastp's trimmed reads are hisat2 input. It
 * needs the fastp, hisat2 and hisat2-build executables, the first two at /usr/bin. Finally it
 * damages the outputs and expects each check to throw IOException.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.task.FastpTask;
import jp.elvera.framework.rnaseq.task.GzipTask;
import jp.elvera.framework.rnaseq.task.Hisat2Task;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineArtifactValidatorTest {

    @Test
    void acceptsOutputsOfRealRunsAndRejectsDamagedOnes(@TempDir Path dir) throws Exception {
        // Two mates of 50 records each; the later counts of 50 per file and 100 in the SAM follow
        // from this.
        Path r1 = PipelineTestData.fastq(dir.resolve("s1_R1.fastq"), 50, 1);
        Path r2 = PipelineTestData.fastq(dir.resolve("s1_R2.fastq"), 50, 2);
        List<Path> gz = List.of(dir.resolve("s1_R1.fastq.gz"), dir.resolve("s1_R2.fastq.gz"));
        Map<String, Object> gzip = new GzipTask("s1", List.of(r1, r2), gz).call();
        // For gzip the records are the byte sizes of the uncompressed inputs, one per file.
        assertEquals(List.of(Files.size(r1), Files.size(r2)),
                PipelineArtifactChecks.validate("GzipTask", List.of(r1, r2), gz, gzip).get("records"));

        List<Path> trimmed = List.of(dir.resolve("s1_R1.trimmed.fastq.gz"), dir.resolve("s1_R2.trimmed.fastq.gz"));
        Path json = dir.resolve("s1.json");
        List<Path> fastpOutputs = List.of(trimmed.get(0), trimmed.get(1), json, dir.resolve("s1.html"));
        Map<String, Object> fastp = new FastpTask("s1", Path.of("/usr/bin/fastp"), FastpTask.DEFAULT_FASTP_OPTIONS,
                gz, trimmed, json, dir.resolve("s1.html"), false).call();
        assertEquals(List.of(50L, 50L), PipelineArtifactChecks.validate("FastpTask", gz, fastpOutputs, fastp).get("records"));
        JsonObject summary = JsonParser.parseString(Files.readString(json)).getAsJsonObject().getAsJsonObject("summary");
        // Only the two trimmed FASTQ files are passed, so the checkpoint lists two files.
        assertEquals(2, ((List<?>) PipelineArtifactValidator.validateCheckpointData("fastp", trimmed, summary, fastp).get("files")).size());

        Path reference = PipelineTestData.reference(dir.resolve("ref.fa"));
        // Builds the index under prefix idx in the temp dir and sends its output to build.log; a
        // non-zero exit fails the next assertion.
        Process build = new ProcessBuilder("hisat2-build", "-q", reference.toString(), dir.resolve("idx").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("build.log").toFile()).start();
        assertEquals(0, build.waitFor());
        Path sam = dir.resolve("s1.sam");
        Path alignment = dir.resolve("s1.summary.txt");
        // idx.1.ht2 is the first index file that hisat2-build writes for the prefix idx.
        Map<String, Object> hisat2 = new Hisat2Task("s1", Path.of("/usr/bin/hisat2"), dir.resolve("idx.1.ht2"),
                trimmed, sam, alignment, false).call();
        assertEquals(1.0, ((Number) hisat2.get("alignmentRate")).doubleValue(), 0.05);
        // 100 is the 50 records of each of the two mates; the checkpoint path gives the same count
        // when passed no summary object.
        assertEquals(100L, PipelineArtifactChecks.validate("Hisat2Task", trimmed, List.of(sam, alignment), hisat2).get("records"));
        assertEquals(100L, PipelineArtifactValidator.validateCheckpointData("hisat2", List.of(sam), null, hisat2).get("records"));

        // Damaged copies: one mate short, gzip content changed, SAM without its reference dictionary.
        Files.delete(trimmed.get(1));
        // The replacement mate 2 has 49 records against mate 1's 50, so both fastp checks must
        // reject it.
        PipelineTestData.gzip(PipelineTestData.fastq(dir.resolve("short.fastq"), 49, 2), trimmed.get(1));
        assertThrows(IOException.class, () -> PipelineArtifactChecks.validate("FastpTask", gz, fastpOutputs, fastp));
        assertThrows(IOException.class, () -> PipelineArtifactValidator.validateCheckpointData("fastp", trimmed, summary, fastp));
        Files.delete(gz.get(0));
        // gz[0] now holds mate 2's data while the earlier gzip result still describes mate 1, so
        // the gzip check must fail on content.
        PipelineTestData.gzip(r2, gz.get(0));
        assertThrows(IOException.class, () -> PipelineArtifactChecks.validate("GzipTask", List.of(r1, r2), gz, gzip));
        // Drops the @SQ header lines, which name the reference sequences that the alignments refer
        // to.
        Files.write(sam, Files.readAllLines(sam).stream().filter(line -> !line.startsWith("@SQ")).toList());
        assertThrows(IOException.class, () -> PipelineArtifactChecks.validate("Hisat2Task", trimmed, List.of(sam, alignment), hisat2));
        assertThrows(IOException.class, () -> PipelineArtifactValidator.validateCheckpointData("hisat2", List.of(sam), null, hisat2));
    }
}
