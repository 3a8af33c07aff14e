/*
 * Decompresses .gz inputs into new temporary directories under a cache directory and reuses a
 * result while the source's size and modification time stay the same. prepare resolves the real
 * path, checks the cache, streams the data through GZIPInputStream while polling for cancellation,
 * and rechecks the source's attributes before caching the result. Each created directory and file
 * is recorded in creation order, and close deletes them in reverse so a file goes before its
 * directory. requestClose only sets a flag that stops a running prepare at its next check; close
 * sets it too, then waits for the lock before deleting.
 */
package jp.elvera.framework.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Decompresses imported gzip files into private cache files and cleans them up at the end of the
 * import process.
 */
public final class GzipInputFiles implements AutoCloseable {

  private final Path cacheDir;
  /**
   * Keyed by the real path, so different spellings of the same source share one entry.
   */
  private final Map<Path, DecompressedFile> cache = new HashMap<>();
  private final List<Path> createdPaths = new ArrayList<>();
  private volatile boolean closed;

  public GzipInputFiles(Path cacheDir) {
    this.cacheDir = cacheDir;
  }

  public static boolean isGzip(File file) {
    return file.getName().toLowerCase(Locale.ROOT).endsWith(".gz");
  }

  public static String uncompressedName(File file) {
    String name = file.getName();
    // The suffix test ignores case, so "data.csv.GZ" gives "data.csv"; any other name comes back
    // unchanged.
    return name.toLowerCase(Locale.ROOT).endsWith(".gz") ? name.substring(0, name.length() - 3) : name;
  }

  public synchronized File prepare(File file) throws IOException {
    checkNotCancelled();
    if (!isGzip(file)) throw new IOException("Not a gzip file: " + file.getName());
    Path source = file.toPath().toRealPath();
    BasicFileAttributes before = Files.readAttributes(source, BasicFileAttributes.class);
    DecompressedFile cached = cache.get(source);
    // A hit needs the same size, the same modification time and a cached file that still exists as
    // a regular file.
    if (cached != null && cached.size == before.size()
        && cached.lastModified.equals(before.lastModifiedTime())
        && Files.isRegularFile(cached.path)) {
      return cached.path.toFile();
    }
    Files.createDirectories(cacheDir);
    Path dir = Files.createTempDirectory(cacheDir, "import-samples-gzip-");
    Path temp = dir.resolve(uncompressedName(file));
    // Deletion at JVM exit backs up close for runs where close is never reached.
    dir.toFile().deleteOnExit();
    temp.toFile().deleteOnExit();
    // Both paths are recorded before any bytes are written, so close also removes partial output.
    createdPaths.add(dir);
    createdPaths.add(temp);
    try {
      try (InputStream in = Files.newInputStream(source);
          GZIPInputStream zin = new GZIPInputStream(in, 65536);
          OutputStream out = Files.newOutputStream(temp, StandardOpenOption.CREATE_NEW)) {
        byte[] buffer = new byte[65536];
        int len;
        while ((len = zin.read(buffer)) != -1) {
          // Cancellation is polled once per buffer of up to 64 KiB.
          checkNotCancelled();
          out.write(buffer, 0, len);
        }
      }
      checkNotCancelled();
      BasicFileAttributes after = Files.readAttributes(source, BasicFileAttributes.class);
      // A source rewritten while it was read would leave a mixed result, so it is rejected instead
      // of cached.
      if (before.size() != after.size() || !before.lastModifiedTime().equals(after.lastModifiedTime())) {
        throw new IOException("Input changed during decompression: " + file);
      }
      cache.put(source, new DecompressedFile(temp, after.size(), after.lastModifiedTime()));
      return temp.toFile();
    } catch (IOException | RuntimeException e) {
      // The temp file goes first so the directory is empty; both stay in the list, and
      // deleteIfExists in close tolerates their absence.
      try {
        Files.deleteIfExists(temp);
        Files.deleteIfExists(dir);
      } catch (IOException suppressed) {
        e.addSuppressed(suppressed);
      }
      // Cancellation arrives here too and is rewrapped, so callers see a plain IOException with
      // the cancellation as its cause.
      throw new IOException("Cannot decompress " + file.getName() + ": " + e.getMessage(), e);
    }
  }

  public boolean isClosed() {
    return closed;
  }

  public void requestClose() {
    closed = true;
  }

  private void checkNotCancelled() throws InterruptedIOException {
    if (closed || Thread.currentThread().isInterrupted()) {
      throw new InterruptedIOException("Sample decompression cancelled");
    }
  }

  @Override
  public void close() {
    requestClose();
    synchronized (this) {
      // Delete only the files currently reserved by this importer/session. Temporary directories
      // and files from other concurrent importers must never be touched here.
      IOException failure = null;
      // The directory is always added before its file, so walking backwards deletes each file
      // before the directory holding it.
      for (int i = createdPaths.size() - 1; i >= 0; i--) {
        try {
          Files.deleteIfExists(createdPaths.get(i));
        } catch (IOException e) {
          if (failure == null) failure = e;
          else failure.addSuppressed(e);
        }
      }
      cache.clear();
      // The first failure is thrown with later ones suppressed; the list is kept, so a later close
      // tries the remaining deletions again.
      if (failure != null) throw sneakyThrow(failure);
      createdPaths.clear();
    }
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
