/*
 * Base for status objects: holds a State starting at NONE and supplies the shared texts that
 * subclasses return from toString.
 */
package jp.elvera.framework.rnaseq.status;

import java.util.Calendar;

public abstract class AbstractStatus {

    private State state;

    public AbstractStatus() {
        state = State.NONE;
    }

    public State getState() {
        return state;
    }

    public void setState(final State state) {
        this.state = state;
    }

    protected static String getRunningText() {
        // Appends as many dots as the current second modulo 4, e.g. second 45 gives "Processing.",
        // so repeated redraws animate.
        return String.format("Processing%s", ".".repeat(Calendar.getInstance().get(Calendar.SECOND) % 4));
    }

    protected static String getCancelledText() {
        return "Pending...";
    }

    protected static String getErrorText() {
        return "Failed";
    }
}
