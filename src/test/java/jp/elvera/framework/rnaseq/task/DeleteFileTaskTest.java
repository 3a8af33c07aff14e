/*
 * Checks that a delete task given three paths removes the two that exist, gets past the path that
 * was never written, and leaves an unlisted file in the same directory alone.
 */
package jp.elvera.framework.rnaseq.task;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteFileTaskTest {
    @TempDir
    Path dir;

    @Test
    void deletesItsFilesAndSkipsMissingOnes() throws Exception {
        Path sam = Files.writeString(dir.resolve("s1.sam"), "x");
        Path trimmed = Files.writeString(dir.resolve("s1.trimmed.fq.gz"), "x");
        Path kept = Files.writeString(dir.resolve("s1.bam"), "x");

        // The missing path sits between the two real ones, so deletion is expected to carry on to
        // the last argument without throwing.
        new DeleteFileTask(sam, dir.resolve("missing.fq"), trimmed).call();
        assertFalse(Files.exists(sam) || Files.exists(trimmed));
        assertTrue(Files.exists(kept));
    }
}
