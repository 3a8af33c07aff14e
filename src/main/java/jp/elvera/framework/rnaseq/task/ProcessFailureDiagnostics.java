/*
 * Keeps a bounded view of a process's standard error: a rolling window of the latest lines plus
 * the first excerpt that mentions a full disk and the first that mentions denied access. The
 * patterns cover English and Japanese wording. Hisat2Task and ProcessFailedException feed lines in
 * through add and read them back with snapshot; resourceFailure classifies a finished list.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

public final class ProcessFailureDiagnostics {
  public static final int MAX_LINES = 80;
  public static final int MAX_LINE_CHARS = 4096;
  private static final Pattern DISK_FULL_PATTERN = Pattern.compile(
      "no space left|not enough space|disk (?:is )?full|ディスクに十分な空き領域",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern ACCESS_DENIED_PATTERN = Pattern.compile(
      "permission denied|access (?:is )?denied|operation not permitted|アクセスが拒否",
      Pattern.CASE_INSENSITIVE);
  private final ArrayDeque<String> recentLines = new ArrayDeque<>();
  private String diskFullLine;
  private String accessDeniedLine;

  public void clear() {
    recentLines.clear();
    diskFullLine = null;
    accessDeniedLine = null;
  }

  public void add(final String sanitizedLine) {
    // The excerpts are kept before the window drops old lines, so the cause survives even if it
    // scrolls out of the last 80 lines.
    if (diskFullLine == null) diskFullLine = firstMatchExcerpt(DISK_FULL_PATTERN, sanitizedLine);
    if (accessDeniedLine == null) {
      accessDeniedLine = firstMatchExcerpt(ACCESS_DENIED_PATTERN, sanitizedLine);
    }
    if (recentLines.size() == MAX_LINES) recentLines.removeFirst();
    recentLines.addLast(
        sanitizedLine.substring(0, Math.min(sanitizedLine.length(), MAX_LINE_CHARS)));
  }

  private static String firstMatchExcerpt(final Pattern pattern, final String line) {
    final var matcher = pattern.matcher(line);
    if (!matcher.find()) return null;
    // The excerpt starts up to 160 characters before the match, e.g. a match at 500 gives
    // characters 340 to 4436, while a match at 50 starts at 0.
    final int start = Math.max(0, matcher.start() - 160);
    return line.substring(start, Math.min(line.length(), start + MAX_LINE_CHARS));
  }

  /**
   * Excerpts come first; the LinkedHashSet keeps this order and drops a line that appears both as
   * an excerpt and in the window.
   */
  public List snapshot() {
    final var result = new LinkedHashSet<String>();
    if (diskFullLine != null) result.add(diskFullLine);
    if (accessDeniedLine != null) result.add(accessDeniedLine);
    result.addAll(recentLines);
    return List.copyOf(result);
  }

  /**
   * Disk full is checked before access denied, so a list showing both is reported as disk_full;
   * null means neither matched.
   */
  public static String resourceFailure(final List<String> diagnostics) {
    if (diagnostics.stream().anyMatch(line -> DISK_FULL_PATTERN.matcher(line).find())) {
      return "disk_full";
    }
    if (diagnostics.stream().anyMatch(line -> ACCESS_DENIED_PATTERN.matcher(line).find())) {
      return "access_denied";
    }
    return null;
  }

  public IOException readFailure(final String command, final IOException cause) {
    final var context = String.join("\n", snapshot());
    return new IOException("Cannot read standard error of " + command + ": "
        + cause.getMessage() + (context.isEmpty() ? "" : "\n" + context), cause);
  }
}
