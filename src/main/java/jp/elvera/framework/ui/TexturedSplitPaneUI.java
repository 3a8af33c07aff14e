package jp.elvera.framework.ui;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Textured split pane
 */
class TexturedSplitPaneUI extends BasicSplitPaneUI {
	
	/**
	 * Create a split pane divider.
	 */
	public BasicSplitPaneDivider createDefaultDivider() {
		// Replaces the basic divider with the textured one for every pane using this UI.
		return new TexturedSplitPaneDivider(this);
	}
}
