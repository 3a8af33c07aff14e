/*
 * Builds an opaque, centred icon label with a fixed tooltip, and attaches a click listener that
 * receives this label and the given format string.
 */
package jp.elvera.framework.ui.sample;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class FormatInformationLabel extends JLabel {
    public FormatInformationLabel(String formatString) {
        super();
        setOpaque(true);
        setIcon(UIManager.getIcon("subio.fileGeneralIcon"));
        setToolTipText("Format Information");
        setHorizontalAlignment(SwingConstants.CENTER);
        addMouseListener(new FormatInformationClickListener(this, formatString));
    }

}
