package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * The split pane.
 *
 */
public class SplitPane extends JSplitPane {

    private static final long serialVersionUID = -4042116444306679229L;

    /**
     * Creates a new instance of SplitPane with the specified left component and right
     * component.
     * @param leftComponent     the left component of the split pane.
     * @param rightComponent    the right component of the split pane.
     */
    public SplitPane(final Component leftComponent, final Component rightComponent) {
        // VERTICAL_SPLIT puts leftComponent on top and rightComponent below it. The true turns on
        // continuous layout.
        super(JSplitPane.VERTICAL_SPLIT, true, leftComponent, rightComponent);
        setUI(new TexturedSplitPaneUI());
        // The divider is 16 pixels thick and is drawn by TexturedSplitPaneUI.
        setDividerSize(16);
    }

    /**
     * Creates a new instance of SplitPane with dummy buttons.
     */
    public SplitPane() {
        // The placeholder button labels come from UIManager keys.
        this(new JButton(UIManager.getString("SplitPane.leftButtonText")),
                new JButton(UIManager.getString("SplitPane.rightButtonText")));
    }

}
