/*
 * Tests PipelineResumeContext.capture, which turns a pipeline request into a JSON snapshot. The
 * snapshot holds sha256 fingerprints of each sample's reads, fingerprints of tool executables
 * under "references", and one signature per stage. The test rewrites the reads and the index, then
 * checks that sameSample detects the changed reads and that only stages depending on the index
 * change their signatures. The fingerprints of /usr/bin/fastp and /usr/bin/hisat2 make the test
 * depend on those files being present.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineResumeContextTest {

    @Test
    void fingerprintsInputsAndToolsAndChainsStageSignatures(@TempDir Path dir) throws Exception {
        Path reads = PipelineTestData.fastq(dir.resolve("s1.fastq"), 6, 0);
        Path index = Files.writeString(dir.resolve("idx.1.ht2"), "index");
        // The text block has two %s slots that formatted fills with the reads path and the index
        // path.
        JsonObject request = JsonParser.parseString("""
                {"paired_end": false, "fastp_options": "--cut_front",
                 "samples": [{"sample": "s1", "reads_in_order": [{"path": "%s"}]}],
                 "fastp_executable": {"path": "/usr/bin/fastp"}, "hisat2_executable": {"path": "/usr/bin/hisat2"},
                 "hisat2_index_files": [{"path": "%s"}]}
                """.formatted(reads, index)).getAsJsonObject();
        List<String> status = new ArrayList<>();
        // Progress lines go to the callback, one "Checking input identity: <path>" line for each
        // read checked.
        JsonObject first = PipelineResumeContext.capture(request, status::add);
        assertTrue(status.contains("Checking input identity: " + reads));
        // The stored read hash must equal what PipelineBamValidator.fingerprint computes for the
        // same file.
        assertEquals(PipelineBamValidator.fingerprint(reads).get("sha256"), first.getAsJsonObject("samples")
                .getAsJsonObject("s1").getAsJsonArray("reads").get(0).getAsJsonObject().get("sha256").getAsString());
        assertEquals(PipelineBamValidator.fingerprint(Path.of("/usr/bin/fastp")).get("sha256"), first.getAsJsonObject("references")
                .getAsJsonObject("fastp_executable").get("sha256").getAsString());
        JsonObject signatures = first.getAsJsonObject("stage_signatures");
        // Four stages get string signatures for this request, while stringtie gets JSON null.
        for (String stage : List.of("gzip", "fastp", "hisat2", "sam_to_bam")) assertNotNull(signatures.get(stage).getAsString(), stage);
        assertTrue(signatures.get("stringtie").isJsonNull());

        // The reads are rewritten with 7 records instead of 6, and the index gets new content.
        PipelineTestData.fastq(reads, 7, 0);
        Files.writeString(index, "another index");
        JsonObject second = PipelineResumeContext.capture(request, line -> { });
        // The changed reads make the two sample entries differ, while two captures of unchanged
        // files compare equal.
        assertFalse(PipelineResumeContext.sameSample(first.getAsJsonObject("samples").getAsJsonObject("s1"),
                second.getAsJsonObject("samples").getAsJsonObject("s1")));
        assertTrue(PipelineResumeContext.sameSample(second.getAsJsonObject("samples").getAsJsonObject("s1"),
                PipelineResumeContext.capture(request, line -> { }).getAsJsonObject("samples").getAsJsonObject("s1")));
        JsonObject changed = second.getAsJsonObject("stage_signatures");
        // fastp keeps its signature although the reads changed; hisat2 changes with the index, and
        // sam_to_bam changes too because its signature is chained from the stage before it.
        assertEquals(signatures.get("fastp"), changed.get("fastp"));
        assertNotEquals(signatures.get("hisat2"), changed.get("hisat2"));
        assertNotEquals(signatures.get("sam_to_bam"), changed.get("sam_to_bam"));
    }
}
