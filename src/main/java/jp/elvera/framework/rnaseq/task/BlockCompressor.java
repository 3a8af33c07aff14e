package jp.elvera.framework.rnaseq.task;

import java.io.IOException;

/** Compresses one independent BGZF block; implementations must be thread-safe. */
interface BlockCompressor {
	/**
	 * Called concurrently; the result must depend only on the given bytes.
	 */
	byte[] compress(byte[] uncompressed) throws IOException;
}
