/*
 * Keeps a macOS tool and all its descendants in one process group so they can be checked and
 * killed together. wrapCommand prefixes the command with a Perl supervisor that calls setsid,
 * which makes the group ID equal the supervisor's PID. The supervisor runs the tool, waits for it,
 * then polls ps until no other live member of its group remains. If members outlive the tool by
 * two seconds, it writes the BACKGROUND_FAILURE marker to standard error once, and it exits with
 * the tool's status. After start, attach records the supervisor PID. checkSupervisedGroup or
 * stopSupervisedGroup then reads the ps table, parsed by table(), and in the stop case kills the
 * group only when its leader's command line still carries this instance's token.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/** Owns one macOS session/process group. */
public final class MacProcessGroup {
  /**
   * The trailing command column lets hasSupervisorToken find the token in the supervisor's
   * arguments.
   */
  public static final List<String> PS = List.of("/bin/ps", "-axww", "-o", "pid=,pgid=,state=,command=");
  /**
   * A signal death is mapped like a shell would map it, e.g. SIGKILL (9) gives exit 137; an
   * ordinary exit passes through the high byte of the status.
   */
  static final String SUPERVISOR_SOURCE =
      """
      use strict; use warnings; use POSIX qw(setsid);
      setsid() >= 0 or die "Cannot create Subio native session: $!";
      my $token = shift @ARGV;
      my $child = fork(); defined($child) or die "Cannot fork Subio native tool: $!";
      if ($child == 0) { exec {$ARGV[0]} @ARGV; die "Cannot execute Subio native tool: $!"; }
      waitpid($child, 0) == $child or die "Cannot wait for Subio native tool: $!";
      my $result = $?; my $group = $$; my $deadline = time() + 2; my $reported = 0;
      while (1) {
        my $probe = open(my $table, '-|', '/bin/ps', '-axww', '-o', 'pid=,pgid=,state=');
        defined($probe) or die "Cannot inspect Subio native session: $!";
        my $busy = 0; my $self = 0;
        while (<$table>) {
          /^\\s*(\\d+)\\s+(\\d+)\\s+(\\S+)\\s*$/ or die "Invalid process group table";
          my ($pid, $pgid, $state) = ($1, $2, $3);
          $self = 1 if $pid == $$ && $pgid == $group;
          $busy = 1 if $pgid == $group && $pid != $$ && $pid != $probe && $state !~ /^Z/;
        }
        close($table) or die "Process group inspection failed";
        $self or die "Missing Subio session supervisor";
        last unless $busy;
        if (!$reported && time() >= $deadline) {
          syswrite(STDERR, "\\nSUBIO_NATIVE_PARENT_EXITED_WITH_LIVE_CHILDREN\\n");
          $reported = 1;
        }
        select(undef, undef, undef, 0.05);
      }
      exit(($result & 127) ? 128 + ($result & 127) : $result >> 8);
      """;
  /**
   * The same text the supervisor writes to standard error; Hisat2Task compares whole lines against
   * it.
   */
  public static final String BACKGROUND_FAILURE = "SUBIO_NATIVE_PARENT_EXITED_WITH_LIVE_CHILDREN";
  /**
   * A random token per instance, so a reused PID or group ID cannot be mistaken for this
   * supervisor.
   */
  private final String token = "subio-mac-" + UUID.randomUUID();
  private long supervisorPid;
  private Process supervisor;
  /**
   * Sticky: once the group is known gone, terminateGroup returns true without inspecting again.
   */
  private boolean completed;

  public static String supervisorScript() {
    return SUPERVISOR_SOURCE;
  }

  /**
   * Returns null, leaving the command untouched, off macOS or when the command is launched through
   * wsl.
   */
  static MacProcessGroup wrapCommand(final ProcessBuilder builder, final boolean macOs) {
    if (!macOs) return null;
    final String head = CommandNames.fileName(builder.command().get(0));
    if (head.equalsIgnoreCase("wsl") || head.equalsIgnoreCase("wsl.exe")) return null;
    final var group = new MacProcessGroup();
    // Newlines become spaces so the script is a single -e argument; "--" ends Perl's option
    // parsing, and the token becomes the first script argument, which the script shifts off before
    // execing the rest.
    final var wrapped = new ArrayList<>(List.of(
        "/usr/bin/perl",
        "-e",
        supervisorScript().replace('\n', ' '),
        "--",
        group.token));
    wrapped.addAll(builder.command());
    builder.command(wrapped);
    return group;
  }

  void attach(final Process started) throws IOException {
    this.supervisor = started;
    try {
      this.supervisorPid = started.pid();
    } catch (final UnsupportedOperationException exception) {
      throw new IOException("Cannot track Mac supervisor", exception);
    }
    // PIDs 0 and 1 are refused because kill on their negated value would address an unrelated
    // group.
    if (supervisorPid <= 1) {
      throw new IOException("Invalid Mac supervisor PID");
    }
  }

  /**
   * Each row is pid, pgid, state and command, split with a limit of 4 so the command keeps its
   * spaces. Any stderr text, a short row, a negative ID, a duplicate PID or an empty table makes
   * the whole listing untrustworthy, so an IOException is thrown instead of returning partial
   * data.
   */
  public static List<MacProcessGroup$Member> table(final NativeProcessInspection.Result result)
      throws IOException {
    if (result.exitCode() != 0 || !result.error().isBlank() || result.output().isBlank()) {
      throw new IOException("Mac process inspection failed");
    }
    final var rows = new ArrayList<MacProcessGroup$Member>();
    final var seenPids = new HashSet<Long>();
    for (final var line : result.output().split("\\R")) {
      if (line.isBlank()) continue;
      final var fields = line.strip().split("\\s+", 4);
      try {
        if (fields.length != 4 || fields[3].isBlank()) {
          throw new IllegalArgumentException();
        }
        final long pid = Long.parseLong(fields[0]);
        final long pgid = Long.parseLong(fields[1]);
        if (pid < 0 || pgid < 0 || !seenPids.add(pid)) {
          throw new IllegalArgumentException();
        }
        rows.add(new MacProcessGroup$Member(pid, pgid, fields[2], fields[3]));
      } catch (final IllegalArgumentException exception) {
        throw new IOException("Malformed Mac process table", exception);
      }
    }
    if (rows.isEmpty()) throw new IOException("Empty Mac process table");
    return rows;
  }

  /**
   * Returns true once no live member of the group remains. With recoverSupervisor false it only
   * observes and reports false while the group lives; with true it stops and then kills the group.
   */
  boolean terminateGroup(
      final NativeProcessRunner runner,
      final boolean recoverSupervisor) throws IOException, InterruptedException {
    if (completed) return true;
    if (supervisorPid <= 1) return false;
    var snapshot = inspectTable(runner);
    // No live group member: the group counts as finished only if the supervisor itself is also
    // gone, both as a Java process and in the table.
    if (snapshot.stream()
        .noneMatch(row -> row.pgid == supervisorPid && row.live())) {
      if (!supervisor.isAlive()
          && snapshot.stream()
              .noneMatch(row -> row.pid == supervisorPid && row.live())) {
        completed = true;
        return true;
      }
      return false;
    }
    // Without the token on the group leader the group may not be this supervisor's, so it is never
    // signalled.
    if (!recoverSupervisor
        || !hasSupervisorToken(snapshot)) return false;
    // Negative PIDs address the whole group; stopping first freezes every member so the token can
    // be rechecked before the kill.
    var result = runner.run(List.of("/bin/kill", "-STOP", "-" + supervisorPid));
    if (result.exitCode() != 0 || !result.error().isBlank()) return false;
    snapshot = inspectTable(runner);
    if (!hasSupervisorToken(snapshot)) return false;
    result = runner.run(List.of("/bin/kill", "-KILL", "-" + supervisorPid));
    if (result.exitCode() != 0 || !result.error().isBlank()) return false;
    // The group is polled up to 30 times, 20 ms apart, within a 3-second limit, before giving up.
    final long deadline = System.nanoTime() + Duration.ofSeconds(3).toNanos();
    for (int i = 0; i < 30 && System.nanoTime() < deadline; i++) {
      snapshot = inspectTable(runner);
      if (snapshot.stream()
          .noneMatch(row -> row.pgid == supervisorPid && row.live())) {
        completed = true;
        return true;
      }
      Thread.sleep(20L);
    }
    return false;
  }

  private List<MacProcessGroup$Member> inspectTable(
      final NativeProcessRunner runner) throws IOException, InterruptedException {
    final var result = runner.run(PS);
    final var rows = table(result);
    final var currentPid = ProcessHandle.current().pid();
    // A listing without this JVM is treated as incomplete, so it cannot falsely show the group as
    // gone.
    if (rows.stream().noneMatch(row -> row.pid == currentPid && row.live())) {
      throw new IOException("Mac process table does not include the running application");
    }
    return rows;
  }

  /**
   * The command is split on whitespace because the flattened script shows up as many words; the
   * token must appear as a whole word in the leader's row.
   */
  private boolean hasSupervisorToken(final List<MacProcessGroup$Member> table) {
    return table.stream().anyMatch(row -> row.pid == supervisorPid
        && row.pgid == supervisorPid
        && row.live()
        && Arrays.asList(row.command.split("\\s+"))
            .contains(token));
  }

  /**
   * Kills the group if needed, running ps and kill with a 3-second timeout each through the given
   * starter.
   */
  boolean stopSupervisedGroup(final ProcessStarter starter) throws IOException, InterruptedException {
    return terminateGroup(command -> NativeProcessInspection.run(
        command, Duration.ofSeconds(3), starter::start), true);
  }

  /**
   * Same inspection, but never signals; false means the group is still running.
   */
  boolean checkSupervisedGroup(final ProcessStarter starter) throws IOException, InterruptedException {
    return terminateGroup(command -> NativeProcessInspection.run(
        command, Duration.ofSeconds(3), starter::start), false);
  }
}
