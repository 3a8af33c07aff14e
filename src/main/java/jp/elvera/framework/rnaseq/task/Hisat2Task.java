/*
 * Runs the HISAT2 aligner as an external process for one sample and turns a successful run into a
 * property map. call() first checks that there are one or two readable source files and that the
 * destination and summary files do not exist yet but their parent directories do. It then
 * optionally creates a temporary workspace and starts the built command. Each standard error line
 * goes to the diagnostics buffer and to the notifications, and a non-zero exit raises
 * ProcessFailedException. cleanup() kills a live attempt and deletes the outputs only after call()
 * has claimed them. The thread setters may only be used between attempts.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.external.Hisat2ProcessBuilder;
import jp.elvera.framework.rnaseq.external.IPipelineProcessBuilder;

import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;

public class Hisat2Task extends AlignmentTask {

  private static final Logger LOGGER = Logger.getLogger(Hisat2Task.class.getName());

  private static final Pattern ALIGNMENT_RATE_PATTERN =
      Pattern.compile(".*Overall alignment rate: (.+)%.*");

  private boolean parallel;

  private Integer threadCount;

  private final Path executable;

  private final Path indexFilePath;

  private final List<Path> sources;

  private final Path destination;

  private final Path summary;

  private final boolean needsWorkspace;

  /**
   * Set only after call() has proven that destination and summary did not exist, so cleanup()
   * never deletes files this task did not create; volatile makes the change visible to any thread
   * that later runs cleanup().
   */
  private volatile boolean outputsOwned;

  /**
   * Holds the standard error of the current attempt only; call() clears it first, and both the
   * failure exception and readFailure draw on it.
   */
  private final ProcessFailureDiagnostics diagnostics = new ProcessFailureDiagnostics();

  /**
   * Clearing threadCount makes plannedThreadCount fall back to the core-based plan for the new
   * parallel setting; changes are refused while the inherited process is still alive.
   */
  public void setParallelForNextAttempt(boolean enabled) {
    if (process != null && process.isAlive()) {
      throw new IllegalStateException("Cannot change a running HISAT2 attempt");
    }
    parallel = enabled;
    threadCount = null;
  }

  /**
   * Fixes the thread count and derives parallel from it: 1 turns parallel off and 4 turns it on,
   * so the properties map stays consistent.
   */
  public void setThreadsForNextAttempt(int count) {
    if (count < 1) {
      throw new IllegalArgumentException("Thread count must be positive");
    }
    if (process != null && process.isAlive()) {
      throw new IllegalStateException("Cannot change a running HISAT2 attempt");
    }
    threadCount = count;
    parallel = count > 1;
  }

  /**
   * An explicit count wins; otherwise parallel mode leaves one core free, e.g. 8 cores give 7
   * threads, while 2 cores or a sequential plan give 1.
   */
  public int plannedThreadCount() {
    if (threadCount != null) {
      return threadCount;
    }
    final int availableThreads = IPipelineProcessBuilder.getCoreCount();
    return parallel && availableThreads >= 3 ? availableThreads - 1 : 1;
  }

  public List failureDiagnostics() {
    return diagnostics.snapshot();
  }

  public Hisat2Task(
      final String name, final Path executable, final Path indexFilePath, final List<Path> sources,
      final Path destination, final Path summary, final boolean parallel) {
    this(name, executable, indexFilePath, sources, destination, summary, parallel, false);
  }

  public Hisat2Task(
      final String name, final Path executable, final Path indexFilePath, final List<Path> sources,
      final Path destination, final Path summary, final boolean parallel,
      final boolean needsWorkspace) {

    super(name);

    Validate.notNull(executable, "executable is null");
    Validate.isTrue(
        PathUtils.isValidExecutableFile(executable.toString()),
        "executable is not executable: %s",
        executable);

    Validate.notNull(indexFilePath, "indexFilePath is null");
    Validate.isTrue(Files.isRegularFile(indexFilePath),
        "indexFilePath is not a file: %s", indexFilePath);
    Validate.isTrue(Files.isReadable(indexFilePath),
        "indexFilePath is not readable: %s", indexFilePath);

    Validate.notEmpty(name, "sampleName is null or empty.");

    Validate.notNull(sources, "sources is null.");

    Validate.notNull(destination, "destination is null.");

    Validate.notNull(summary, "summary is null.");

    this.executable = executable;
    this.indexFilePath = indexFilePath;
    this.sources = sources;
    this.destination = destination;
    this.summary = summary;
    this.parallel = parallel;
    this.needsWorkspace = needsWorkspace;
  }

  @Override
  @SneakyThrows
  public Map call() {
    // Cleared so that lines from an earlier failed attempt are not reported for this one.
    this.diagnostics.clear();
    notifyPublished("HISAT2 execution threads: " + plannedThreadCount());

    // Validate sources.
    Validate.validState(
        CollectionUtils.isNotEmpty(sources),
        "sources is empty.");
    Validate.validState(
        sources.stream().allMatch(Objects::nonNull),
        "sources contains null elements: %s", sources);
    Validate.validState(
        sources.size() <= 2,
        "sources must contain 1 or 2 elements, but actual is %d.",
        sources.size());
    Validate.validState(
        sources.stream()
            .allMatch(
                f -> Files.exists(f) && Files.isRegularFile(f) && Files.isReadable(f)),
        "sources contains non-existing, non-file or non-readable elements: %s", sources);

    // Validate destination.
    Validate.validState(
        Files.notExists(destination),
        "destination already exists: %s",
        destination);
    Validate.validState(
        Files.exists(destination.getParent()),
        "The parent of destination doesn't exist: %s",
        destination.getParent());

    // Validate summary.
    Validate.validState(
        Files.notExists(summary),
        "summary already exists: %s",
        summary);
    Validate.validState(
        Files.exists(summary.getParent()),
        "The summary of destination doesn't exist: %s",
        summary.getParent());
    // From here on the outputs belong to this task, because the checks above guarantee neither
    // file existed before.
    outputsOwned = true;

    // Remove extensions to obtain index base name.
    final Path indexBaseName = Paths.get(
        indexFilePath.getParent().toString(), getIndexBasename(indexFilePath));

    notifyTitlePublished(String.format("Sample: %s", this.sampleName));
    notifyPublished(String.format("Started mapping %s into genome.",
        sources.stream().map(Path::toString).collect(Collectors.joining(" and "))));

    Hisat2TempDirectory workspace = null;
    var completed = false;
    try {
      // Checked before the workspace is created or a process started, so a cancelled task leaves
      // nothing to clean up.
      if (cancellationRequested()) {
        throw new InterruptedException("HISAT2 cancelled before startup");
      }

      // The workspace is passed to the builder as its working directory and is removed in the
      // finally block.
      if (needsWorkspace || managedResourcesAttached()) {
        workspace = Hisat2TempDirectory.create(
            usesWsl(), this::startLogged, this::notifyPublished);
      }
      final var builder = createAlignmentBuilder(
          indexBaseName, workspace == null ? null : workspace.directory());
      // Captured before start so the failure exception can show the exact command.
      final var commandLine = String.join(" ", builder.command());
      process = startLogged(builder);

      // Standard error is drained to its end before waiting, and each line is both kept for
      // diagnostics and published live.
      try (var reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
        String line;
        while ((line = reader.readLine()) != null) {
          diagnostics.add(line);
          notifyPublished(line);
          // Reported by the macOS supervisor when the tool left live children behind.
          if (line.equals(MacProcessGroup.BACKGROUND_FAILURE)) {
            throw new IOException(
                "Native HISAT2 parent exited with background processes still running");
          }
        }
      } catch (final IOException e) {
        // Both read errors and the background-children marker end up here, wrapped with the
        // collected diagnostics as context.
        throw new RuntimeException(diagnostics.readFailure("HISAT2", e));
      }

      process.waitFor();
      // Set as soon as the process has ended, even when its exit code is non-zero, so workspace
      // cleanup sees a finished process rather than an interrupted one.
      completed = true;
      final int exitCode = process.exitValue();
      notifyPublished("Process exit code: " + exitCode);
      if (exitCode != 0) {
        throw new ProcessFailedException(exitCode, commandLine, diagnostics.snapshot());
      }
      // Cleared on success so a later cleanup() finds no process to destroy.
      process = null;

      notifyPublished(
          String.format("Finished mapping %s into genome.",
              sources.stream().map(Path::toString).collect(Collectors.joining(" and "))),
          "");

      // Publish properties.
      var properties = new HashMap();
      properties.put("class", getClass());
      properties.put("executable", executable);
      properties.put("index", indexBaseName);
      properties.put("sources", sources);
      properties.put("destination", destination);
      properties.put("parallel", parallel);
      properties.put("threads", plannedThreadCount());
      // Read from the summary file HISAT2 just wrote; an unreadable file makes the task fail,
      // while a missing rate line gives NaN.
      properties.put("alignmentRate", readAlignmentRate(summary));
      properties.put("summary", summary);
      if (workspace != null) {
        properties.put("temporaryDirectory", workspace.directory());
      }
      return properties;
    } finally {
      if (workspace != null) {
        // Runs on success, failure and cancellation, telling the workspace whether the process ran
        // to its end.
        workspace.cleanup(completed);
      }
    }
  }

  /**
   * Windows runs through WSL, which the workspace needs to know when it creates and removes its
   * directory.
   */
  protected boolean usesWsl() {
    return SystemUtils.IS_OS_WINDOWS;
  }

  /**
   * Overridable factory; workingDirectory is null when no workspace was created.
   */
  protected ProcessBuilder createAlignmentBuilder(
      final Path index, final String workingDirectory) {
    return new Hisat2ProcessBuilder(
            executable,
            index,
            sources,
            destination,
            summary,
            parallel,
            workingDirectory,
            plannedThreadCount())
        .createBuilder();
  }

  @Override
  public void cleanup() {
    // Children are destroyed before the parent, since destroying only the parent would leave its
    // workers running.
    if (process != null && process.isAlive()) {
      process.children().forEach(ProcessHandle::destroy);
      process.destroy();
    }
    // Before call() has validated the paths, any existing files at those paths are not this task's
    // to delete.
    if (!outputsOwned) {
      return;
    }
    List.of(destination, summary).forEach(f -> {
      try {
        Files.deleteIfExists(f);
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, String.format("Failed to delete %s.", f), e);
      }
    });
  }

  /**
   * Only the trailing .N.ht2 suffix with N from 1 to 8 is removed: genome.3.ht2 gives genome,
   * while genome.fa is returned unchanged.
   */
  public static String getIndexBasename(final Path indexFileName) {
    return indexFileName.getFileName().toString().replaceAll("\\.[1-8]\\.ht2$", "");
  }

  /**
   * The first matching line decides, e.g. "Overall alignment rate: 95.32%" yields 0.9532; NaN is
   * returned when no line matches.
   */
  private float readAlignmentRate(final Path path) {
    try (var reader = Files.newBufferedReader(path)) {
      for (var line : reader.lines().collect(Collectors.toList())) {
        var matcher = ALIGNMENT_RATE_PATTERN.matcher(line);
        if (matcher.find()) {
          return Float.parseFloat(matcher.group(1)) / 100;
        }
      }
      return Float.NaN;
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, String.format("Failed to read %s.", path), e);
      throw new RuntimeException(String.format("Cannot read %s.", path), e);
    }
  }
}
