/*
 * Tests PipelineValidateInputTask. Plain, gzipped and paired FASTQ inputs must each return the
 * same two-entry result naming the validation method. Broken inputs must throw InvalidInput with a
 * message naming the fault. Its proof holds the method name and one read entry per input file, and
 * the last entry carries the sha256 of the last file. The broken cases are a missing last line, an
 * empty file, a bad gzip CRC, a cut gzip stream, and mates with different read counts.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineValidateInputTaskTest {

    @Test
    void acceptsGoodFastqAndRejectsBrokenInputWithProof(@TempDir Path dir) throws Exception {
        Path plain = PipelineTestData.fastq(dir.resolve("a.fastq"), 5, 0);
        Path gz = PipelineTestData.fastq(dir.resolve("b.fq.gz"), 5, 0);
        // Upper-case ".FQ.GZ" names still produce gzip files, and the pair passes because both
        // mates hold 5 reads.
        Path r1 = PipelineTestData.fastq(dir.resolve("c_R1.FQ.GZ"), 5, 1);
        Path r2 = PipelineTestData.fastq(dir.resolve("c_R2.FQ.GZ"), 5, 2);
        for (List<Path> good : List.of(List.of(plain), List.of(gz), List.of(r1, r2))) {
            assertEquals(Map.of("sampleName", "s", "input_validation", "fastq_structure_gzip_crc_pair_count_v1"),
                    new PipelineValidateInputTask("s", good).call());
        }

        List<String> lines = Files.readAllLines(plain);
        // Dropping the last line leaves the final record with three lines instead of four.
        Path truncated = Files.write(dir.resolve("truncated.fastq"), lines.subList(0, lines.size() - 1));
        Path empty = Files.createFile(dir.resolve("empty.fastq"));
        byte[] bytes = Files.readAllBytes(gz);
        // A gzip stream ends with a 4-byte CRC32 and a 4-byte size, so flipping a bit 8 bytes from
        // the end breaks the CRC.
        bytes[bytes.length - 8] ^= 1;
        Path badCrc = Files.write(dir.resolve("crc.fastq.gz"), bytes);
        // Cutting 20 bytes removes the trailer and part of the compressed data.
        Path cut = Files.write(dir.resolve("cut.fastq.gz"), Arrays.copyOf(bytes, bytes.length - 20));
        // Mate 2 with 4 reads against mate 1 with 5 gives the message "different read counts (5
        // and 4)".
        Path shortMate = PipelineTestData.fastq(dir.resolve("c_R2.fastq"), 4, 2);
        Map<List<Path>, String> broken = Map.of(
                List.of(truncated), "Incomplete four-line record",
                List.of(empty), "FASTQ contains no reads",
                List.of(badCrc), "Invalid or truncated gzip data",
                List.of(cut), "Invalid or truncated gzip data",
                List.of(r1, shortMate), "different read counts (5 and 4)");
        for (var input : broken.entrySet()) {
            var invalid = assertThrows(PipelineValidateInputTask.InvalidInput.class,
                    () -> new PipelineValidateInputTask("s", input.getKey()).call());
            assertTrue(invalid.getMessage().contains(input.getValue()), invalid.getMessage());
            assertEquals("original_fastq_structure_gzip_crc_pair_count_v1", invalid.proof.get("method").getAsString());
            // The proof lists one read entry for each input file, two for the pair.
            assertEquals(input.getKey().size(), invalid.proof.getAsJsonArray("reads").size());
            assertEquals(PipelineBamValidator.fingerprint(input.getKey().getLast()).get("sha256"),
                    invalid.proof.getAsJsonArray("reads").get(input.getKey().size() - 1).getAsJsonObject().get("sha256").getAsString());
        }
    }
}
