/*
 * Generates fixed test data: a random 3000-base reference from a seed, FASTQ reads cut from it,
 * and a hisat2 index built from it. Reads and mates use one fixed seed, so two fastq calls with
 * the same reference and count, one with the mate flag set, give matching pairs with identical
 * read names.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

/** Tiny reference, reads cut from it and a hisat2 index, made by each test for itself. */
final class TinyReads {
    static final int LENGTH = 60;

    private TinyReads() {}

    /**
     * The same seed always yields the same sequence, and different seeds give tests distinct
     * references.
     */
    static String reference(long seed) {
        Random random = new Random(seed);
        StringBuilder sequence = new StringBuilder();
        for (int i = 0; i < 3000; i++) sequence.append("ACGT".charAt(random.nextInt(4)));
        return sequence.toString();
    }

    /** Writes n reads; the mate file holds the reverse complement 200 bases downstream. */
    static Path fastq(Path file, String reference, int n, boolean mate) throws IOException {
        StringBuilder text = new StringBuilder();
        // Seed 7 makes a read file and its mate file draw the same start positions in the same
        // order.
        Random random = new Random(7);
        for (int i = 0; i < n; i++) {
            // The bound leaves room for the mate: nextInt(3000 - 60 - 300) gives starts 0 to 2639,
            // so a mate ends at most at 2639 + 260 = 2899, inside the reference.
            int start = random.nextInt(reference.length() - LENGTH - 300);
            String read = mate ? reverseComplement(reference.substring(start + 200, start + 200 + LENGTH))
                    : reference.substring(start, start + LENGTH);
            text.append("@r").append(i).append('\n').append(read).append("\n+\n").append("I".repeat(LENGTH)).append('\n');
        }
        return Files.writeString(file, text);
    }

    /** Builds the index with hisat2-build and returns its first file, {@code <base>.1.ht2}. */
    static Path index(Path directory, String reference) throws IOException, InterruptedException {
        Path fasta = Files.writeString(directory.resolve("ref.fa"), ">chr1\n" + reference + "\n");
        // Output and errors are both discarded, so a failure shows only in the exit code.
        Process build = new ProcessBuilder("hisat2-build", "-q", fasta.toString(), directory.resolve("ref").toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // A non-zero exit becomes an IOException, so the calling test stops before using a missing
        // index.
        if (build.waitFor() != 0) throw new IOException("hisat2-build failed");
        return directory.resolve("ref.1.ht2");
    }

    private static String reverseComplement(String read) {
        StringBuilder out = new StringBuilder();
        // Walks the read backwards and maps A, C, G, T to T, G, C, A by position in the two
        // strings, so "AAC" becomes "GTT"; any other letter gives index -1 and charAt throws.
        for (int i = read.length() - 1; i >= 0; i--) out.append("TGCA".charAt("ACGT".indexOf(read.charAt(i))));
        return out.toString();
    }
}
