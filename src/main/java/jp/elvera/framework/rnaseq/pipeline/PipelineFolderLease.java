package jp.elvera.framework.rnaseq.pipeline;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Lease on a pipeline root, held as a lock on its .subio-analysis.lock file. Another process is
 * kept out by the file lock; within this JVM the registry shares one lock per root, since a second
 * FileLock on the same file would throw. Shared leases may be held together, an exclusive one
 * only alone.
 */
public final class PipelineFolderLease implements Closeable {
    private static final Map<Path, LockedChannel> held = new HashMap<>();

    private final Path lockFile;
    private boolean closed;

    private PipelineFolderLease(final Path lockFile) {
        this.lockFile = lockFile;
    }

    public static PipelineFolderLease acquire(final Path pipelineRoot, final boolean shared) throws IOException {
        final Path lockFile = pipelineRoot.toAbsolutePath().normalize().resolve(".subio-analysis.lock");
        synchronized (held) {
            final LockedChannel existing = held.get(lockFile);
            if (existing != null) {
                if (!shared || !existing.lock.isShared())
                    throw new IOException("Another analysis is using the pipeline folder: " + pipelineRoot);
                existing.refCount++;
                return new PipelineFolderLease(lockFile);
            }
            final FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE,
                    StandardOpenOption.READ, StandardOpenOption.WRITE);
            final FileLock lock;
            try {
                lock = channel.tryLock(0L, Long.MAX_VALUE, shared);
            } catch (final IOException | RuntimeException exception) {
                channel.close();
                throw exception;
            }
            if (lock == null) {
                channel.close();
                throw new IOException("Another analysis is using the pipeline folder: " + pipelineRoot);
            }
            held.put(lockFile, new LockedChannel(channel, lock));
            return new PipelineFolderLease(lockFile);
        }
    }

    /** The last holder releases the lock and closes the channel. A second close does nothing. */
    @Override
    public void close() throws IOException {
        synchronized (held) {
            if (closed) return;
            closed = true;
            final LockedChannel entry = held.get(lockFile);
            if (entry == null || --entry.refCount > 0) return;
            held.remove(lockFile);
            try {
                entry.lock.release();
            } finally {
                entry.channel.close();
            }
        }
    }
}
