/*
 * Turns one uncompressed chunk into BGZF bytes by pushing it through a long-lived htsjdk
 * compressor that writes into an in-memory buffer, then copying that buffer out; the reused state
 * suits one thread per instance.
 */
package jp.elvera.framework.rnaseq.task;

import htsjdk.samtools.util.BlockCompressedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Path;

/** Reuses the DEFLATE state for one worker thread. */
final class BamBlockCompressor {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(65536);
	private final BlockCompressedOutputStream compressor = new BlockCompressedOutputStream(buffer,
		(Path)null, 9);

	byte[] compress(byte[] block) throws IOException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException("BAM compression cancelled");
		}
		// Reset first so the result holds only this chunk's compressed output.
		buffer.reset();
		compressor.write(block);
		compressor.flush();
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException("BAM compression cancelled");
		}
		return buffer.toByteArray();
	}
}
