/*
 * Decides whether a folder may be deleted on macOS by running external inspections through a
 * supplied Runner, throwing IOException to defer cleanup whenever a check is inconclusive. verify
 * first checks the process table for other live processes whose command line contains the folder
 * path. It then confirms lsof can see a temporary file this process holds open, and requires lsof
 * to report no other process with files open under the folder. Finally it repeats the
 * process-table check, and it deletes the temporary file whether or not the checks pass.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import jp.elvera.framework.rnaseq.task.MacProcessGroup;
import jp.elvera.framework.rnaseq.task.NativeProcessInspection;

/** macOS-only open-file safety gates for FASTQ folder deletion. */
public final class MacCleanupInspection {
  public interface Runner {
    /**
     * Runs one command and returns its exit code, output and error text; verify makes every
     * external call through it.
     */
    NativeProcessInspection.Result run(List<String> command)
        throws IOException, InterruptedException;
  }

  public static void verify(Path folder, long ownProcessHandle, Runner runner)
      throws IOException, InterruptedException {
    // The real path resolves symlinks, so the same string is matched against process command lines
    // and passed to lsof.
    var fixedFolder = folder.toRealPath();
    ensureNoBusyProcesses(
        fixedFolder, ownProcessHandle, runner.run(MacProcessGroup.PS));
    // If lsof cannot report this open token for this process, its later empty answer about the
    // folder proves nothing, so cleanup is deferred.
    var token = Files.createTempFile("subio-lsof-visibility-", ".tmp");
    try (var channel = FileChannel.open(token, StandardOpenOption.READ)) {
      if (!visible(
          runner.run(
              List.of(
                  "/usr/sbin/lsof",
                  "-nP",
                  "-a",
                  "-p",
                  Long.toString(ownProcessHandle),
                  "-F0pfn",
                  "--",
                  token.toRealPath().toString())),
          ownProcessHandle,
          token.toRealPath())) {
        throw new IOException("Mac open-file visibility could not be confirmed; cleanup deferred");
      }
      // "^" excludes this process, +D searches the folder recursively, and -F0p prints only
      // process fields, so any output means another process holds a file there.
      checkFiles(
          runner.run(
              List.of(
                  "/usr/sbin/lsof",
                  "-nP",
                  "-a",
                  "-p",
                  "^" + ownProcessHandle,
                  "-F0p",
                  "+D",
                  fixedFolder.toString())));
    } finally {
      Files.deleteIfExists(token);
    }
    // Repeated after lsof to catch a process that started referencing the folder during the
    // checks.
    ensureNoBusyProcesses(
        fixedFolder, ownProcessHandle, runner.run(MacProcessGroup.PS));
  }

  /**
   * Parses NUL-separated lsof fields. It needs a p field equal to this PID, then an f field with a
   * numeric descriptor, then an n field equal to the token path. Any other letter, out-of-order
   * field, nonzero exit or error text returns false.
   */
  public static boolean visible(
      NativeProcessInspection.Result result, long ownProcessHandle, Path token) {
    if (result.exitCode() != 0 || !result.error().isBlank()) return false;
    boolean process = false;
    boolean file = false;
    boolean name = false;
    for (var candidate : result.output().split("\\x00", -1)) {
      var line = candidate;
      while (line.startsWith("\n")) line = line.substring(1);
      if (line.isEmpty()) continue;
      switch (line.charAt(0)) {
        case 'p' -> {
          if (!line.equals("p" + ownProcessHandle)) return false;
          process = true;
        }
        case 'f' -> {
          if (!process || !line.substring(1).matches("[0-9]+")) return false;
          file = true;
        }
        case 'n' -> {
          if (!file || !line.substring(1).equals(token.toString())) return false;
          name = true;
        }
        default -> {
          return false;
        }
      }
    }
    return process && file && name;
  }

  /**
   * Passes only when the error text is blank, the output is empty and the exit code is 1; any
   * other combination defers cleanup.
   */
  public static void checkFiles(NativeProcessInspection.Result result) throws IOException {
    if (!result.error().isBlank()) {
      throw new IOException(
          "Mac open-file inspection reported a warning/error; cleanup deferred: "
              + result.error());
    }
    if (!result.output().isEmpty()) {
      throw new IOException("BUSY or unrecognized Mac open-file records; cleanup deferred");
    }
    if (result.exitCode() != 1) {
      throw new IOException(
          "Mac open-file inspection did not establish an empty selection; cleanup deferred");
    }
  }

  private static void ensureNoBusyProcesses(
      Path folder, long ownProcessHandle, NativeProcessInspection.Result result)
      throws IOException {
    // The running application must appear live in the table before its absence of other matches is
    // trusted.
    var members = MacProcessGroup.table(result);
    if (members.stream().noneMatch(member -> member.pid() == ownProcessHandle && member.live())) {
      throw new IOException("Mac process table does not include the running application; cleanup deferred");
    }
    for (var member : members) {
      // A plain substring match on the command line, skipping this process and entries that are
      // not live.
      if (member.pid() != ownProcessHandle
          && member.live()
          && member.command().contains(folder.toString())) {
        throw new IOException("BUSY Mac process references the FASTQ folder: PID "
            + member.pid());
      }
    }
  }
}
