/*
 * Lets a task write its outputs into a private directory under the run's .work folder, then links
 * them to their final run paths. The caller stages destinations, calls prepare, runs the task,
 * then calls publish. After a failure, cleanupIncomplete removes published links that are
 * unchanged; after success, cleanupAfterSuccess deletes the workspace. Filesystem steps recheck
 * that paths stay in the run, that ancestors are real directories, and that the run directory's
 * file key is unchanged since prepare.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Run-local task workspace that stages outputs and publishes them by linking into the run. */
public final class PipelineTaskWorkspace {
  private final Path runDirectory;
  final Path workspaceDirectory;
  /**
   * Written to .owner and compared on later operations to confirm that this instance created the
   * workspace.
   */
  private final String token = UUID.randomUUID().toString();
  private final Map<Path, Path> stagedPaths = new LinkedHashMap<>();
  /**
   * Attributes of each destination as published, so cleanupIncomplete deletes only files that
   * still look the same.
   */
  private final Map<Path, BasicFileAttributes> recordedAttributes = new LinkedHashMap<>();
  private boolean prepared;
  private Object runFileKey;
  private final Linker linker;

  public PipelineTaskWorkspace(final Path run, final String task) {
    this(run, task, Files::createLink);
  }

  public PipelineTaskWorkspace(final Path run, final String task, final Linker linker) {
    runDirectory = run.toAbsolutePath().normalize();
    workspaceDirectory = runDirectory.resolve(".work").resolve(task + "-" + token);
    this.linker = linker;
  }

  /**
   * Staged files take only the destination's file name, so run/a/out.txt and run/b/out.txt both
   * map to workspace/out.txt and the second call throws. Restaging the same destination returns
   * the same path.
   */
  public Path stage(final Path destination) {
    final var normalized = destination.toAbsolutePath().normalize();
    if (!normalized.startsWith(runDirectory) || normalized.equals(runDirectory)) {
      throw new IllegalArgumentException("Output must be inside its run: " + normalized);
    }
    final var staged = workspaceDirectory.resolve(normalized.getFileName());
    if (stagedPaths.containsValue(staged) && !stagedPaths.containsKey(normalized)) {
      throw new IllegalArgumentException("Colliding output names: " + normalized);
    }
    stagedPaths.put(normalized, staged);
    return staged;
  }

  public List<Path> stage(final List<Path> destinations) {
    final var staged = new ArrayList<Path>();
    for (final var destination : destinations) {
      staged.add(stage(destination));
    }
    return staged;
  }

  public Path directory() {
    return workspaceDirectory;
  }

  public List<Path> destinations() {
    return new ArrayList<>(stagedPaths.keySet());
  }

  public List<Path> stagedOutputs() {
    return new ArrayList<>(stagedPaths.values());
  }

  /**
   * Only destinations staged before this call are checked for existing files. Fails if the
   * workspace or its .owner file already exists.
   */
  public synchronized void prepare() throws IOException {
    if (!Files.isDirectory(runDirectory, LinkOption.NOFOLLOW_LINKS)) {
      throw new IOException("Run directory missing: " + runDirectory);
    }
    // Recorded so later checks notice the run directory being replaced at the same path.
    runFileKey = Files.readAttributes(
            runDirectory, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS).fileKey();
    final var parent = workspaceDirectory.getParent();
    if (!Files.exists(parent, LinkOption.NOFOLLOW_LINKS)) {
      Files.createDirectory(parent);
    }
    if (!Files.isDirectory(parent, LinkOption.NOFOLLOW_LINKS)) {
      throw new IOException("Unsafe workspace parent: " + parent);
    }
    for (final var destination : stagedPaths.keySet()) {
      checkSafePath(destination);
      if (Files.exists(destination, LinkOption.NOFOLLOW_LINKS)) {
        throw new IOException("Output already exists; retained: " + destination);
      }
    }
    Files.createDirectory(workspaceDirectory);
    Files.writeString(workspaceDirectory.resolve(".owner"), token, StandardOpenOption.CREATE_NEW);
    prepared = true;
    recordedAttributes.clear();
  }

  /**
   * The first pass confirms that every staged file exists and no destination exists, so nothing is
   * linked unless all links can be made. If a link fails midway, only the links made so far are
   * recorded, which is what cleanupIncomplete removes.
   */
  public synchronized void publish() throws IOException {
    verifyOwnership();
    for (final var entry : stagedPaths.entrySet()) {
      checkSafePath(entry.getKey());
      if (!Files.isRegularFile(entry.getValue(), LinkOption.NOFOLLOW_LINKS)) {
        throw new IOException("Missing stage output: " + entry.getValue());
      }
      if (Files.exists(entry.getKey(), LinkOption.NOFOLLOW_LINKS)) {
        throw new IOException("Output appeared externally; retained: " + entry.getKey());
      }
    }
    for (final var entry : stagedPaths.entrySet()) {
      checkSafePath(entry.getKey());
      linker.link(entry.getKey(), entry.getValue());
      recordedAttributes.put(entry.getKey(), Files.readAttributes(
          entry.getKey(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS));
    }
  }

  /**
   * Deletes a recorded destination only if it is still a regular file, the same file as its staged
   * copy, with unchanged size and modification time. Any other file is left, the result is false
   * and the workspace is kept.
   */
  public synchronized boolean cleanupIncomplete() throws IOException {
    if (!prepared) {
      return true;
    }
    verifyOwnership();
    var clean = true;
    for (final var entry : recordedAttributes.entrySet()) {
      checkSafePath(entry.getKey());
      if (!Files.exists(entry.getKey(), LinkOption.NOFOLLOW_LINKS)) {
        continue;
      }
      final var current = Files.readAttributes(
          entry.getKey(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
      final var recorded = entry.getValue();
      final var staged = stagedPaths.get(entry.getKey());
      if (!current.isRegularFile()
          || !Files.isRegularFile(staged, LinkOption.NOFOLLOW_LINKS)
          || !Files.isSameFile(entry.getKey(), staged)
          || recorded.size() != current.size()
          || !recorded.lastModifiedTime().equals(current.lastModifiedTime())) {
        clean = false;
        continue;
      }
      Files.delete(entry.getKey());
    }
    if (!clean) {
      return false;
    }
    return removeWorkspaceTree();
  }

  public synchronized boolean cleanupAfterSuccess() throws IOException {
    if (!prepared) {
      return true;
    }
    verifyOwnership();
    return removeWorkspaceTree();
  }

  /**
   * Deletes nothing if any symbolic link is inside. Clearing prepared makes a repeated cleanup
   * return true at once.
   */
  private boolean removeWorkspaceTree() throws IOException {
    try (var paths = Files.walk(workspaceDirectory)) {
      if (paths.anyMatch(Files::isSymbolicLink)) {
        return false;
      }
    }
    Files.walkFileTree(workspaceDirectory, new TreeRemover());
    prepared = false;
    return true;
  }

  private void verifyOwnership() throws IOException {
    checkSafePath(workspaceDirectory.resolve(".owner"));
    if (!workspaceDirectory.startsWith(runDirectory.resolve(".work"))
        || !Files.isDirectory(workspaceDirectory, LinkOption.NOFOLLOW_LINKS)
        || !Files.isRegularFile(workspaceDirectory.resolve(".owner"), LinkOption.NOFOLLOW_LINKS)
        || !token.equals(Files.readString(workspaceDirectory.resolve(".owner")))) {
      throw new IOException("Workspace ownership could not be confirmed: " + workspaceDirectory);
    }
  }

  /**
   * The identity check is skipped while runFileKey is null, which is the case before prepare or
   * where the file system gives no file key.
   */
  private void checkSafePath(final Path path) throws IOException {
    if (!path.normalize().startsWith(runDirectory)
        || !Files.isDirectory(runDirectory, LinkOption.NOFOLLOW_LINKS)) {
      throw new IOException("Unsafe run path: " + path);
    }
    final var key = Files.readAttributes(
            runDirectory, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS).fileKey();
    if (runFileKey != null && !runFileKey.equals(key)) {
      throw new IOException("Run directory changed: " + runDirectory);
    }
    var parent = path.getParent();
    while (parent != null && !parent.equals(runDirectory)) {
      if (!parent.startsWith(runDirectory)
          || !Files.isDirectory(parent, LinkOption.NOFOLLOW_LINKS)) {
        throw new IOException("Unsafe output/cleanup parent: " + parent);
      }
      parent = parent.getParent();
    }
  }

  public interface Linker {
    void link(Path destination, Path staged) throws IOException;
  }

  /**
   * Stops the walk at a symbolic link, and rethrows when a directory could not be listed.
   */
  private final class TreeRemover extends SimpleFileVisitor<Path> {
    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attributes)
        throws IOException {
      if (attributes.isSymbolicLink()) {
        return FileVisitResult.TERMINATE;
      }
      Files.delete(file);
      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(final Path directory, final IOException exception)
        throws IOException {
      if (exception != null) {
        throw exception;
      }
      Files.delete(directory);
      return FileVisitResult.CONTINUE;
    }
  }

  /**
   * Copies values, replacing each Path equal to a staged path with its destination. Nested maps
   * become LinkedHashMaps, other collections become ArrayLists, and Path arrays are mapped element
   * by element.
   */
  public Map<?, ?> finalPaths(final Map<?, ?> values) {
    return (Map<?, ?>) mapToFinalPaths(values);
  }

  private Object mapToFinalPaths(final Object value) {
    if (value instanceof Path path) {
      // A relative path is resolved against the current directory before the comparison.
      final var normalized = path.toAbsolutePath().normalize();
      for (final var entry : stagedPaths.entrySet()) {
        if (entry.getValue().equals(normalized)) {
          return entry.getKey();
        }
      }
      return value;
    }
    if (value instanceof Map<?, ?> values) {
      final var converted = new LinkedHashMap<>();
      values.forEach((key, item) -> converted.put(key, mapToFinalPaths(item)));
      return converted;
    }
    if (value instanceof Collection<?> values) {
      final var converted = new ArrayList<>();
      for (final var item : values) {
        converted.add(mapToFinalPaths(item));
      }
      return converted;
    }
    if (value instanceof Path[] paths) {
      return Arrays.stream(paths).map(this::mapToFinalPaths).toArray(Path[]::new);
    }
    return value;
  }
}
