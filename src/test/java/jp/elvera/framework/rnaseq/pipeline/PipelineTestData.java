/*
 * Builds small synthetic data for the pipeline tests, the same on every run. The reference is 3000
 * bases drawn from a Random with a fixed seed. FASTQ reads are cut from it, with paired mates
 * taken from the opposite strand, and the file is gzipped when its name ends in ".gz" in any case.
 * Helpers also gzip an existing file and write the reference as a one-record FASTA named chr1.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

/** Small reference and FASTQ files made by the pipeline tests. */
final class PipelineTestData {
    /**
     * Computed once when the class loads; the fixed seed makes the reference and every read
     * derived from it repeatable.
     */
    static final String REFERENCE = reference();

    private PipelineTestData() {
    }

    private static String reference() {
        var random = new Random(7);
        var bases = new StringBuilder();
        for (int i = 0; i < 3000; i++) bases.append("ACGT".charAt(random.nextInt(4)));
        return bases.toString();
    }

    /** Writes reads of 60 bases taken from the reference; mate 2 is the reverse strand 100 bases on. */
    static Path fastq(Path file, int reads, int mate) throws IOException {
        var text = new StringBuilder();
        for (int i = 0; i < reads; i++) {
            // The modulus is 3000 - 160 = 2840, so a window of 160 bases always fits; for i = 2,
            // start is 74, mate 1 takes bases 74 to 133 and mate 2 reverse-complements bases 174
            // to 233.
            int start = (i * 37) % (REFERENCE.length() - 160);
            String sequence = mate == 2 ? reverseComplement(REFERENCE.substring(start + 100, start + 160))
                    : REFERENCE.substring(start, start + 60);
            // Headers are "@r<i>" with "/1" or "/2" only for mates, and each quality line is 60
            // 'I' characters to match the 60-base sequence.
            text.append("@r").append(i).append(mate == 0 ? "" : "/" + mate).append('\n')
                    .append(sequence).append("\n+\n").append("I".repeat(60)).append('\n');
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.US_ASCII);
        // The extension check is case-insensitive, so "c_R1.FQ.GZ" is written compressed.
        if (!file.getFileName().toString().toLowerCase().endsWith(".gz")) return Files.write(file, bytes);
        try (OutputStream output = new GZIPOutputStream(Files.newOutputStream(file))) {
            output.write(bytes);
        }
        return file;
    }

    static Path gzip(Path source, Path destination) throws IOException {
        try (InputStream input = Files.newInputStream(source);
             OutputStream output = new GZIPOutputStream(Files.newOutputStream(destination))) {
            input.transferTo(output);
        }
        return destination;
    }

    static Path reference(Path file) throws IOException {
        return Files.writeString(file, ">chr1\n" + REFERENCE + "\n");
    }

    private static String reverseComplement(String bases) {
        var result = new StringBuilder();
        // Walks the bases backwards and maps A, C, G and T to T, G, C and A through their
        // positions in the two strings.
        for (int i = bases.length() - 1; i >= 0; i--) result.append("TGCA".charAt("ACGT".indexOf(bases.charAt(i))));
        return result.toString();
    }
}
