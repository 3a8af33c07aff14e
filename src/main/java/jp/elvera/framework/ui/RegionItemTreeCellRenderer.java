/*
 * Draws region tree nodes with an icon picked by node kind. Regions and valued regions get icons
 * looked up from UIManager by key. Folders show the renderer's open or closed folder icon,
 * depending on whether they are expanded. Any value that is not a RegionItemTreeNode throws
 * IllegalArgumentException, so the tree model must hold only such nodes.
 */
package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.RegionItemTreeNode.Kind;

/**
 * Cell renderer for RegionTree.
 * 
 */
public class RegionItemTreeCellRenderer extends DefaultTreeCellRenderer{

	/**
	 * Constructor
	 */
	public RegionItemTreeCellRenderer() {
	}
	
	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel,
			final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
		
		if (value instanceof RegionItemTreeNode) {
			final RegionItemTreeNode itemNode = (RegionItemTreeNode)value;
			// The superclass call sets the text, colours and a default icon on the returned label.
			// The code below then replaces that icon.
			final Component com = super.getTreeCellRendererComponent(tree, itemNode, sel, expanded, leaf, row, hasFocus);
			
			
			String iconName = null;
			final JLabel label = (JLabel)com;
			
			switch (itemNode.getKind()) {
			case REGION:
				iconName = "subio.regionIcon";
				break;
				
			case VALUED_REGION:
				iconName = "subio.valuedRegionIcon";
				break;
				
			case FOLDER:
				break;
			}
			
			if (iconName != null) {
				label.setIcon(UIManager.getIcon(iconName));
			} else if (itemNode.getKind() == Kind.FOLDER) {
				// Folders have no UIManager key, so the icon follows the expanded flag instead.
				label.setIcon(expanded? this.getOpenIcon() : this.getClosedIcon());
			}
			return com;
		} else {
			throw new IllegalArgumentException();
		}
	}	
}
