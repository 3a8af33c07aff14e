package jp.elvera.framework.ui;

import javax.swing.JToolBar;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

/**
 * The factory of toolbars.
 * <p>
 * This class is a wrapper of {@link StyledToolBar} for convenience.
 *
 */
public final class ToolBarFactory {

    /** the style of default. */
    public static final String DEFAULT = "default";

    /** the style of round rect. */
    public static final String ROUND_RECT = "roundRect";

    /** the style of recessed. */
    public static final String RECESSED = "recessed";

    /** the style of bevel. */
    public static final String BEVEL = "bevel";

    /** the style of textured. */
    public static final String TEXTURED = "textured";

    /** the style of square. */
    public static final String SQUARE = "square";

    /** the style of gradient. */
    public static final String GRADIENT = "gradient";

    /** the style of help. */
    public static final String HELP = "help";

    /** the style of text. */
    public static final String TEXT = "text";

    /** the style of icon. */
    public static final String ICON = "icon";

    /** the style of toggle. */
    public static final String TOGGLE = "toggle";

    /** the style of toolbar. */
    public static final String TOOLBAR = "toolbar";

    /** the style of segmented. */
    public static final String SEGMENTED = "segmented";

    /** the style of segmented round rect. */
    public static final String SEGMENTED_ROUND_RECT = "segmentedRoundRect";

    /** the style of segmented capsule. */
    public static final String SEGMENTED_CAPSULE = "segmentedCapsule";

    /** the style of segmented textured. */
    public static final String SEGMENTED_TEXTURED = "segmentedTextured";

    /** the style of segmented gradient. */
    public static final String SEGMENTED_GRADIENT = "segmentedGradient";

    /**
     * Creates a toolbar with the default style: {@code "segmented"}.
     *
     *  @return a toolbar with the default style
     */
    public static JToolBar createToolBar() {
        // The no-argument default is SEGMENTED, not the DEFAULT constant.
        return createToolBar(SEGMENTED);
    }

    /**
     * Creates a toolbar with the specified style.
     *
     * @param style the decoration style of the toolbar.
     * @return a toolbar with the specified style
     */
    public static JToolBar createToolBar(final String style) {
        // Only the seventeen constants above are accepted. Any other string, including null,
        // throws IllegalArgumentException. A new style constant must also be added to this array,
        // or it will be rejected.
        Validate.isTrue(ArrayUtils.contains(new String[] { DEFAULT,
                ROUND_RECT, RECESSED, BEVEL, TEXTURED, SQUARE, GRADIENT, HELP,
                TEXT, ICON, TOGGLE, TOOLBAR, SEGMENTED, SEGMENTED_ROUND_RECT,
                SEGMENTED_CAPSULE, SEGMENTED_TEXTURED, SEGMENTED_GRADIENT },
                style),
                "Unsupported style is specified. ", style);
        // The checked style string is passed unchanged to StyledToolBar.
        return new StyledToolBar(style);
    }
}
