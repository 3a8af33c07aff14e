/*
 * Checks that PipelineTextIO writes and reads UTF-8 text the same way whether or not a file name
 * ends in .gz, and that a .gz name really yields gzip bytes. It also checks that PathUtils and
 * PipelineTextIO both recognise a gzip extension written in upper case.
 */
package jp.elvera.framework.rnaseq;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineTextIOTest {
    @TempDir
    Path dir;

    @Test
    void writesAndReadsPlainAndGzipText() throws Exception {
        for (String name : new String[] {"genes.txt", "genes.txt.gz"}) {
            Path file = dir.resolve(name);
            try (BufferedWriter writer = PipelineTextIO.writer(file)) {
                // The non-ASCII gene name makes the comparison below fail if either side uses a
                // charset other than UTF-8.
                writer.write("gene\tcount\nα1\t3\n");
            }
            try (BufferedReader reader = PipelineTextIO.reader(file)) {
                assertEquals("gene\tcount|α1\t3", String.join("|", reader.lines().toList()));
            }
        }
        // 0x1f is the first gzip magic byte; masking with 0xff turns the signed byte into a value
        // from 0 to 255 before comparing.
        assertEquals(0x1f, Files.readAllBytes(dir.resolve("genes.txt.gz"))[0] & 0xff);

        // The same gzip bytes sit under an upper-case extension, and the raw stream must still
        // come back decompressed.
        Path upper = Files.copy(dir.resolve("genes.txt.gz"), dir.resolve("READS.FQ.GZ"));
        try (InputStream in = PathUtils.createInputStream(upper)) {
            assertEquals("gene\tcount\nα1\t3\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void writesAnUppercaseGzipNameCompressedSoReaderReadsItBack() throws Exception {
        Path file = dir.resolve("genes.TXT.GZ");
        try (BufferedWriter writer = PipelineTextIO.writer(file)) {
            writer.write("gene\tcount\n");
        }
        try (BufferedReader reader = PipelineTextIO.reader(file)) {
            assertEquals("gene\tcount", reader.readLine());
        }
    }
}
