/*
 * Split pane UI that changes only the divider, returning a TexturedSplitPaneDivider so that the
 * handle image is tiled across it.
 */
package jp.elvera.framework.ui;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * 区切りバーのUI
 */
class TexturedSplitPaneUI extends BasicSplitPaneUI {
    /**
     * {@inheritDoc}
     */
    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new TexturedSplitPaneDivider(this);
    }
}
