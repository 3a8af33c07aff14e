package jp.elvera.framework.ui.event;

import java.util.EventObject;

/**
 * Event fired by a disclosure pane when it expands or collapses.
 */
public class DisclosureEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /** The direction of the disclosure. */
    public enum Type {
        EXPAND, COLLAPSE
    }

    private final Type type;

    public DisclosureEvent(final Object source, final Type type) {
        super(source);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
