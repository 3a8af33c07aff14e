/*
 * Compresses a one-line file and asks GzipInputFiles to prepare it twice inside
 * try-with-resources. It checks that the copy is named without ".gz", holds the original text and
 * is returned again on the second call. Closing must then delete both the copy and its folder.
 */
package jp.elvera.framework.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GzipInputFilesTest {

    @TempDir
    Path dir;

    @Test
    void preparesReusesAndRemovesTheDecompressedCopy() throws Exception {
        final Path gz = dir.resolve("Sample.TXT.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            out.write("a\t1\n".getBytes());
        }
        final File copy;
        try (GzipInputFiles files = new GzipInputFiles(dir.resolve("cache"))) {
            copy = files.prepare(gz.toFile());
            assertEquals("Sample.TXT", copy.getName());
            assertEquals("a\t1\n", Files.readString(copy.toPath()));
            // A second prepare for the same source returns a File equal to the one from the first
            // call.
            assertEquals(copy, files.prepare(gz.toFile()));
        }
        assertFalse(copy.exists());
        // The folder that held the copy is deleted as well, not only the file.
        assertFalse(copy.getParentFile().exists());
    }
}
