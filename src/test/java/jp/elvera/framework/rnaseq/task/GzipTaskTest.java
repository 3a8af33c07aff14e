/*
 * Compresses two FASTQ files with GzipTask, reads the second back through GZIPInputStream and
 * checks that its bytes come through unchanged. A second task over the same, now existing, outputs
 * is expected to throw ExecutionException caused by IllegalStateException and to leave the first
 * output as it was.
 */
package jp.elvera.framework.rnaseq.task;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GzipTaskTest {
    @TempDir
    Path dir;

    @Test
    void compressesEachFastqAndRefusesExistingOutputs() throws Exception {
        String reference = TinyReads.reference(3);
        Path r1 = TinyReads.fastq(dir.resolve("r1.fq"), reference, 20, false);
        Path r2 = TinyReads.fastq(dir.resolve("r2.fq"), reference, 20, true);
        List<Path> gz = List.of(dir.resolve("r1.fq.gz"), dir.resolve("r2.fq.gz"));

        new GzipTask("s1", List.of(r1, r2), gz).call();
        // Only the second output is decompressed; matching it against r2 checks that outputs pair
        // with inputs in list order.
        try (InputStream in = new GZIPInputStream(Files.newInputStream(gz.get(1)))) {
            assertArrayEquals(Files.readAllBytes(r2), in.readAllBytes());
        }

        long size = Files.size(gz.get(0));
        ExecutionException refused = assertThrows(ExecutionException.class, () -> new GzipTask("s1", List.of(r1, r2), gz).call());
        assertInstanceOf(IllegalStateException.class, refused.getCause());
        // An unchanged size shows the refused run did not truncate or rewrite the file.
        assertEquals(size, Files.size(gz.get(0)));
    }
}
