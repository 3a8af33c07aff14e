package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Cell renderer for the series tree: one icon per kind of node, folder icons for folders.
 */
public class SeriesItemTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Constructor.
     */
    public SeriesItemTreeCellRenderer() {
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel,
            final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        // The base call sets the text, colours and a default icon. Only the icon of a series node
        // is replaced below.
        final JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                hasFocus);
        if (value instanceof SeriesItemTreeNode) {
            final String iconName = switch (((SeriesItemTreeNode) value).getKind()) {
                case DATASET -> FrameworkComponentUtilities.KEY_DATASET_ICON;
                case SAMPLE_GROUP -> FrameworkComponentUtilities.KEY_SAMPLE_GROUP_ICON;
                case MEASUREMENT_LIST -> FrameworkComponentUtilities.KEY_MEASUREMENT_LIST_ICON;
                case VALUED_MEASUREMENT_LIST -> FrameworkComponentUtilities.KEY_VALUED_MEASUREMENT_LIST_ICON;
                case TREE -> FrameworkComponentUtilities.KEY_TREE_ICON;
                case TREE2D -> FrameworkComponentUtilities.KEY_TREE2D_ICON;
                case PROFILE -> FrameworkComponentUtilities.KEY_PROFILE_ICON;
                case PATHWAY -> FrameworkComponentUtilities.KEY_PATHWAY_ICON;
                default -> null;
            };
            // Folders and the series always get folder icons, even when empty.
            label.setIcon(iconName != null ? UIManager.getIcon(iconName)
                    : expanded ? getOpenIcon() : getClosedIcon());
        }
        return label;
    }
}
