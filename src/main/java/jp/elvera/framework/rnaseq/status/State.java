/*
 * Lifecycle states that the status classes switch on to choose their display text.
 */
package jp.elvera.framework.rnaseq.status;

public enum State {
    NONE, RUNNING, CANCELLED, ERROR, DONE, INVALID_INPUT, EXCLUDED
}
