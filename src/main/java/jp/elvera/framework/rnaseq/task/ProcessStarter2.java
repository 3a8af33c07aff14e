package jp.elvera.framework.rnaseq.task;

/** Starts a process from a prepared builder. */
interface ProcessStarter2 {
	/**
	 * stopGroup writes the stop script to the returned process's stdin.
	 */
	Process start(ProcessBuilder builder);
}
