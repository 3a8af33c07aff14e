/*
 * Cuts written bytes into fixed-size chunks, hands each full chunk to the executor for
 * compression, and queues the futures in submission order so compressed blocks reach out in the
 * order the bytes arrived. Once the queue holds its cap of pending blocks, the writer waits on the
 * oldest one before submitting more. flush drains the queue; close also appends the empty BGZF
 * terminator block and shuts the executor down, and a failure during close goes to abort.
 */
package jp.elvera.framework.rnaseq.task;

import htsjdk.samtools.util.BlockCompressedStreamConstants;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;

/** Pipelines ordered BAM BGZF compression while preserving byte order. */
final class ParallelBamOutputStream extends OutputStream {
	private final OutputStream out;
	private final ExecutorService executor;
	private final BooleanSupplier cancelCheck;
	private final BlockCompressor compressor;
	private final int maxPending;
	private final ArrayDeque<Future<byte[]>> pending = new ArrayDeque<>();
	/**
	 * Bytes fill this before a chunk is submitted; only flush submits a shorter chunk.
	 */
	private final byte[] buffer = new byte[65498];
	private int bufferCount;
	private boolean closed;

	ParallelBamOutputStream(OutputStream out, ExecutorService executor, int workers,
			BooleanSupplier cancelCheck) {
		this(out, executor, workers, cancelCheck, createThreadLocalCompressor());
	}

	ParallelBamOutputStream(OutputStream out, ExecutorService executor, int workers,
			BooleanSupplier cancelCheck, BlockCompressor compressor) {
		if (workers < 1) {
			throw new IllegalArgumentException("Thread count must be positive");
		}
		this.out = out;
		this.executor = executor;
		this.cancelCheck = cancelCheck;
		this.compressor = compressor;
		// For example 4 workers allow 8 pending blocks; multiplyExact throws ArithmeticException
		// rather than wrapping for huge counts.
		this.maxPending = Math.multiplyExact(workers, 2);
	}

	private static BlockCompressor createThreadLocalCompressor() {
		// Each executor thread lazily gets its own BamBlockCompressor, so the shared lambda meets
		// BlockCompressor's thread-safety contract without locking.
		var compressors = ThreadLocal.withInitial(BamBlockCompressor::new);
		return block -> compressors.get().compress(block);
	}

	private void checkNotCancelled() throws IOException {
		if (closed) {
			throw new IOException("BAM compression stream is closed");
		}
		if (cancelCheck.getAsBoolean() || Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException("BAM compression cancelled");
		}
	}

	@Override
	public void write(int value) throws IOException {
		checkNotCancelled();
		buffer[bufferCount++] = (byte)value;
		if (bufferCount == buffer.length) {
			submitBuffer();
		}
	}

	@Override
	public void write(byte[] value, int offset, int length) throws IOException {
		Objects.checkFromIndexSize(offset, length, value.length);
		checkNotCancelled();
		while (length > 0) {
			// Copies as much as fits: with 65000 bytes buffered and length 1000, 498 bytes
			// complete the chunk, it is submitted, and the loop puts the other 502 into the
			// emptied buffer.
			int count = Math.min(length, buffer.length - bufferCount);
			System.arraycopy(value, offset, buffer, bufferCount, count);
			bufferCount += count;
			offset += count;
			length -= count;
			if (bufferCount == buffer.length) {
				submitBuffer();
			}
		}
	}

	private void submitBuffer() throws IOException {
		checkNotCancelled();
		if (pending.size() >= maxPending) {
			writeOldestBlock();
		}
		// Copied because the task runs later while the buffer is reused at once.
		var block = Arrays.copyOf(buffer, bufferCount);
		bufferCount = 0;
		try {
			pending.addLast(executor.submit(() -> compressor.compress(block)));
		}
		catch (OutOfMemoryError e) {
			// String.valueOf turns a null message into text; only thread-creation failures become
			// CompressionThreadUnavailable, other OutOfMemoryErrors propagate unchanged.
			var message = String.valueOf(e.getMessage()).toLowerCase(Locale.ROOT);
			if (message.contains("unable to create") && message.contains("thread")) {
				throw new CompressionThreadUnavailable(e);
			}
			throw e;
		}
		catch (RejectedExecutionException e) {
			// If the rejection stems from cancellation or a closed stream, that is reported
			// instead of a generic start failure.
			checkNotCancelled();
			throw new IOException("BAM compression worker could not start", e);
		}
	}

	private void writeOldestBlock() throws IOException {
		checkNotCancelled();
		// The head is removed only after its bytes are written, so on failure it stays queued for
		// abort to cancel.
		var future = pending.peekFirst();
		try {
			var compressed = future.get();
			checkNotCancelled();
			out.write(compressed);
			pending.removeFirst();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("BAM compression cancelled");
		}
		catch (CancellationException e) {
			throw new InterruptedIOException("BAM compression cancelled");
		}
		catch (ExecutionException e) {
			// Errors and IOExceptions from the task are rethrown as they are; other causes are
			// wrapped.
			if (e.getCause() instanceof Error error) {
				throw error;
			}
			if (e.getCause() instanceof IOException ioException) {
				throw ioException;
			}
			throw new IOException("BAM compression worker failed", e.getCause());
		}
	}

	@Override
	public void flush() throws IOException {
		checkNotCancelled();
		if (bufferCount > 0) {
			submitBuffer();
		}
		while (!pending.isEmpty()) {
			writeOldestBlock();
		}
		out.flush();
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		try {
			flush();
			checkNotCancelled();
			out.write(BlockCompressedStreamConstants.EMPTY_GZIP_BLOCK);
			out.close();
			closed = true;
			executor.shutdown();
		}
		catch (IOException | RuntimeException | Error e) {
			try {
				abort();
			}
			catch (IOException suppressed) {
				e.addSuppressed(suppressed);
			}
			throw e;
		}
	}

	void abort() throws IOException {
		if (closed) {
			return;
		}
		// Marked closed before cleanup so later calls fail even if closing out throws; buffered
		// bytes are dropped and running tasks interrupted.
		closed = true;
		bufferCount = 0;
		for (var future : pending) {
			future.cancel(true);
		}
		pending.clear();
		executor.shutdownNow();
		out.close();
	}
}
