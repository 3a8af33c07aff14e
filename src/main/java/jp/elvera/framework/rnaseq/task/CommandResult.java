package jp.elvera.framework.rnaseq.task;

/** Exit code and the captured output of a short helper command. */
final class CommandResult {
    final int exitCode;
    final String stdout;
    final String stderr;

    CommandResult(int exitCode, String stdout, String stderr) {
        this.exitCode = exitCode;
        this.stdout = stdout;
        this.stderr = stderr;
    }
}
