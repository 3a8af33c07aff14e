package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a short inspection command such as ps or kill and returns its exit code and complete
 * output. Both streams are redirected to temporary files, so the command cannot block on a full
 * pipe. The C locale is forced so the output has a fixed, parseable form. A timeout or oversized
 * output becomes an IOException. The temporary files are always deleted, and a still-running
 * process is killed unless the caller asks to keep it.
 */
public final class NativeProcessInspection {

  private NativeProcessInspection() {}

  public interface Launcher {
    Process start(ProcessBuilder builder);
  }

  /** Exit code and the whole standard output and error of one inspection command. */
  public record Result(int exitCode, String output, String error) {}

  public static Result run(
      final List<String> command, final Duration timeout,
      final Launcher launcher)
      throws IOException, InterruptedException {
    return run(command, timeout, launcher, false);
  }

  public static Result run(
      final List<String> command, final Duration timeout,
      final Launcher launcher,
      final boolean keepChildrenAttached) throws IOException, InterruptedException {
    // Created in the temporary directory, which also serves as the command's working directory.
    final var stdout = Files.createTempFile("subio-inspect-", ".out");
    final var stderr = Files.createTempFile("subio-inspect-", ".err");
    Process process = null;
    try {
      final var builder = new ProcessBuilder(command)
          .directory(stdout.getParent().toFile())
          .redirectOutput(stdout.toFile())
          .redirectError(stderr.toFile());
      builder.environment().put("LC_ALL", "C");
      builder.environment().put("LANG", "C");
      builder.environment().put("LANGUAGE", "C");
      process = launcher.start(builder);
      // On timeout the exception is thrown first, and the finally block then kills the process.
      if (!process.waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS)) {
        throw new IOException("Native process inspection timed out: " + command.get(0));
      }
      // Limits of 4 MiB for output and 64 KiB for errors are checked before reading, so a runaway
      // command cannot fill memory.
      if (Files.size(stdout) > 4L * 1024L * 1024L
          || Files.size(stderr) > 64L * 1024L) {
        throw new IOException("Native inspection output exceeds its limit");
      }
      return new Result(process.exitValue(),
          Files.readString(stdout),
          Files.readString(stderr));
    }
    finally {
      // Skipped when keepChildrenAttached is set; otherwise the process is force-killed and given
      // up to two seconds to exit.
      if (!keepChildrenAttached && process != null && process.isAlive()) {
        process.destroyForcibly();
        process.waitFor(2L, TimeUnit.SECONDS);
      }
      Files.deleteIfExists(stdout);
      Files.deleteIfExists(stderr);
    }
  }
}
