package jp.elvera.framework.rnaseq.task;

/** One row of the {@link MacProcessGroup#PS} table. */
public final class MacProcessGroup$Member {
  final long pid;
  final long pgid;
  final String state;
  final String command;

  MacProcessGroup$Member(final long pid, final long pgid, final String state, final String command) {
    this.pid = pid;
    this.pgid = pgid;
    this.state = state;
    this.command = command;
  }

  /** A zombie ("Z" state) no longer runs, as in the supervisor's own check. */
  public boolean live() {
    return !state.startsWith("Z");
  }

  public long pid() {
    return pid;
  }

  public String command() {
    return command;
  }
}
