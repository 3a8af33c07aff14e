/*
 * Carries the exit code, the command line and a bounded copy of standard error for a failed
 * external process, and combines them in getMessage.
 */
package jp.elvera.framework.rnaseq.task;

import java.util.List;
import java.util.function.Consumer;

/** Indicates that a process has finished with a non-zero exit code. */
public class ProcessFailedException extends Exception {

  private final int exitCode;

  private final String command;

  private final List diagnostics;

  public ProcessFailedException(int exitCode, String command) {
    this(exitCode, command, List.of());
  }

  public ProcessFailedException(
      final int exitCode, final String command, final List diagnostics) {
    this.exitCode = exitCode;
    this.command = command;
    // Re-adding the lines to a fresh buffer applies the same limits: the last 80 lines, each cut
    // to 4096 characters, with the first disk-full and access-denied excerpts first.
    final var bounded = new ProcessFailureDiagnostics();
    diagnostics.forEach((Consumer<String>) bounded::add);
    this.diagnostics = bounded.snapshot();
  }

  public List diagnostics() {
    return diagnostics;
  }

  @Override
  public String getMessage() {
    // Exit 1 for the command "hisat2 -x idx" reads "The process returned 1." then "Command: hisat2
    // -x idx", followed by the stderr lines when there are any.
    return String.format("The process returned %d.\nCommand: %s", exitCode, command)
        + (diagnostics.isEmpty() ? "" : "\nStandard error:\n" + String.join("\n", diagnostics));
  }
}
