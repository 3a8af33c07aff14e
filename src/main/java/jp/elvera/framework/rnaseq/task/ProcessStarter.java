/*
 * Starts a process from a builder, so callers can choose how commands are launched.
 */
package jp.elvera.framework.rnaseq.task;

interface ProcessStarter { Process start(ProcessBuilder builder); }
