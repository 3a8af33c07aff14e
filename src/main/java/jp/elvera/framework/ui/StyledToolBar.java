/*
 * Toolbar whose buttons all take one style, given at construction and chosen from a fixed list of
 * names. Each component added through add(Component) is styled. Check boxes and radio buttons lose
 * their border and fill. Other buttons get the style as the JButton.buttonType client property
 * read by the macOS Aqua look and feel. Every button is made non-focusable.
 */
package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

final class StyledToolBar extends JToolBar {

    private final String style;

    /**
     * コンストラクタ
     */
    StyledToolBar(final String style) {
        super();

        final String[] possibleStyles = {
            "default", "roundRect", "recessed", "bevel", "textured", "square", "gradient", "help", "text", "icon",
            "toggle", "toolbar", "segmented", "segmentedRoundRect", "segmentedCapsule", "segmentedTextured",
            "segmentedGradient"};
        // Any name outside the list, null included, makes Validate throw IllegalArgumentException.
        Validate.isTrue(
            ArrayUtils.contains(possibleStyles, style),
            "Unsupported style is specified. ", style);
        this.style = style;
    }

    /**
     * 指定したコンポーネントを追加する
     * @param component 追加するコンポーネント
     * @return 追加終了後のコンポーネント
     */
    @Override
    public Component add(final Component component) {
        final Component added = super.add(component);

        if (added instanceof AbstractButton) {
            final AbstractButton button = (AbstractButton) added;

            if (added instanceof JCheckBox || added instanceof JRadioButton) {
                button.setBorderPainted(false);
                button.setContentAreaFilled(false);
            } else {
                // "default" sets no button type, which leaves the look and feel's normal button.
                if (!"default".equals(style)) {
                    button.putClientProperty("JButton.buttonType", style);
                }
                // A segmented style needs a segment position. "only" is set just when the caller
                // has not set one, so a position such as "first" put on the button before adding
                // is kept.
                if (style.startsWith("segmented") && button.getClientProperty("JButton.segmentPosition") == null) {
                    button.putClientProperty("JButton.segmentPosition", "only");
                }

                button.setBorderPainted(true);
                button.setContentAreaFilled(true);
                if (button instanceof JToggleButton && button.getIcon() != null) {
                    // Toggle buttons that have an icon show the icon alone.
                    button.setHideActionText(true);
                }
            }

            button.setFocusable(false);
            button.setFocusPainted(true);
            button.setOpaque(true);
            button.setRequestFocusEnabled(false);
            button.setRolloverEnabled(true);
        }

        return added;
    }
}
