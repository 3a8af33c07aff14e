/*
 * Lifecycle states that each status object switches on when rendering its text.
 */
package jp.elvera.framework.rnaseq.status;

public enum State {
    NONE,
    RUNNING,
    CANCELLED,
    ERROR,
    DONE
}
