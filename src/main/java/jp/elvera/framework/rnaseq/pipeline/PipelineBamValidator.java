/*
 * Computes a file fingerprint by streaming its bytes through SHA-256 and pairing the digest with
 * the size and modification time read before hashing. The result is an ordered map of plain
 * values.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/** Content identity of pipeline files: path, size, modification time and SHA-256. */
public final class PipelineBamValidator {

    /**
     * Not instantiable; fingerprint is static.
     */
    private PipelineBamValidator() {
    }

    /**
     * Reads the whole file. The map holds path (absolute, normalized), size, modified (ISO
     * instant) and sha256 (64 lowercase hex digits). Interruption stops the read.
     */
    public static Map<String, Object> fingerprint(final Path path) throws IOException, InterruptedException {
        // Attributes are read before hashing, so size and time describe the file as it was when
        // the read began; a directory fails here.
        final BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
        if (!attributes.isRegularFile()) throw new IOException("Not a regular file: " + path);
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (final NoSuchAlgorithmException exception) {
            // Every Java platform must provide SHA-256, so its absence is treated as a broken
            // runtime.
            throw new IllegalStateException(exception);
        }
        try (InputStream input = Files.newInputStream(path)) {
            // A 64 KiB buffer; the interrupt flag is checked after each chunk, so cancellation
            // waits at most one read.
            final byte[] buffer = new byte[1 << 16];
            for (int read; (read = input.read(buffer)) >= 0; ) {
                if (Thread.currentThread().isInterrupted()) throw new InterruptedException("Fingerprint cancelled: " + path);
                digest.update(buffer, 0, read);
            }
        }
        final Map<String, Object> fingerprint = new LinkedHashMap<>();
        fingerprint.put("path", path.toAbsolutePath().normalize().toString());
        fingerprint.put("size", attributes.size());
        fingerprint.put("modified", attributes.lastModifiedTime().toInstant().toString());
        fingerprint.put("sha256", HexFormat.of().formatHex(digest.digest()));
        return fingerprint;
    }
}
