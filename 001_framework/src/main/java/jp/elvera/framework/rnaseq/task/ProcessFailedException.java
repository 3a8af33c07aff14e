/*
 * Checked exception that records a nonzero exit code and the command that was run; getMessage
 * rebuilds its two-line text from these fields, so code 2 gives "The process returned 2." and then
 * "Command: …".
 */
package jp.elvera.framework.rnaseq.task;

/**
 * プロセスが0以外で終了した場合にthrowする例外
 */
public class ProcessFailedException extends Exception {
    private final int exitCode;
    private final String command;

    /**
     * コンストラクタ
     * @param exitCode 終了コード
     * @param command コマンド
     */
    public ProcessFailedException(int exitCode, String command) {
        this.exitCode = exitCode;
        this.command = command;
    }

    @Override
    public String getMessage() {
        return String.format("The process returned %d.\nCommand: %s", exitCode, command);
    }
}
