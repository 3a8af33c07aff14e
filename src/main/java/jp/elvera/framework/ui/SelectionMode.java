package jp.elvera.framework.ui;

/**
 * How a mouse selection combines with the current selection.
 */
public enum SelectionMode {
    /** The new selection replaces the current one. */
    REPLACE,
    /** The new selection is added to the current one. */
    ADD,
    /** The new selection is toggled in the current one. */
    INVERT
}
