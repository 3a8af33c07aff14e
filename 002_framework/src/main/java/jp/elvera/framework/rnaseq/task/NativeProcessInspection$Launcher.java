package jp.elvera.framework.rnaseq.task;

/**
 * Lets callers decide how the prepared builder is started.
 */
public interface NativeProcessInspection$Launcher {
  Process start(ProcessBuilder builder);
}
