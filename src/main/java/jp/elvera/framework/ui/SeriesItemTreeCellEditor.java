package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The class that permit FILE_TREE to edit with the processing corresponding to each item.
 *
 */
public class SeriesItemTreeCellEditor extends DefaultTreeCellEditor {

    /** The icon of DATASET.*/
    private static final Icon dataSetIcon        = UIManager.getIcon("subio.dataSetIcon");

    /** The icon of SAMPLE_GROUP.*/
    private static final Icon sampleGroupIcon    = UIManager.getIcon("subio.sampleGroundIcon");

    /** The icon of MEASUREMENT_LIST.*/
    private static final Icon measurementListIcon = UIManager.getIcon("subio.measurementListIcon");

    /** The icon of TREE.*/
    private static final Icon treeIcon           = UIManager.getIcon("subio.treeIcon");

    /** The icon of TREE2D.*/
    private static final Icon tree2DIcon         = UIManager.getIcon("subio.tree2DIcon");

    /** The icon of PROFILE.*/
    private static final Icon profileIcon         = UIManager.getIcon("subio.profileIcon");

    /** The icon of VALUED_MEASUREMENT_LIST.*/
    private static final Icon valuedMeasurementListIcon = UIManager.getIcon("subio.valuedMeasurementListIcon");


    /** The icon that represents PATHWAY. */
    private static final Icon pathwayIcon = UIManager.getIcon("subio.pathwayIcon");

    /**
     * Creates a new instance that starts to edit at a designated tree component.
     *
     * @param tree  the tree component.
     */
    public SeriesItemTreeCellEditor(final JTree tree) {
        // The renderer given to the superclass supplies the folder open and closed icons and the
        // icon-text gap that determineOffset uses.
        super(tree, new SeriesItemTreeCellRenderer());
    }

    /**
     * Sets the icon to be displayed when an item is edited by means of an item of FILE_TREE.
     *
     * @param tree      the tree component.
     * @param value     the edited object.
     * @param isSelected whether it is selected.
     * @param expanded  whether it is expanded.
     * @param leaf      whether a leaf.
     * @param row       the row of the edited area.
     */
    @Override
    protected void determineOffset(final JTree tree, final Object value,
            final boolean isSelected, final boolean expanded, final boolean leaf,
            final int row) {
        // Only SeriesItemTreeNode values get a kind-specific icon. Any other value, or a null
        // renderer, falls back to the superclass offset logic.
        if (renderer != null && value instanceof SeriesItemTreeNode) {
            switch (((SeriesItemTreeNode) value).getKind()) {
                case DATASET:
                    editingIcon = dataSetIcon;
                    break;
                case FOLDER:
                    // Folders show the same open or closed icon the renderer draws for that row,
                    // so the editor matches the displayed row.
                    editingIcon = expanded ? renderer.getOpenIcon() : renderer.getClosedIcon();
                    break;
                case MEASUREMENT_LIST:
                    editingIcon = measurementListIcon;
                    break;
                case PROFILE:
                    editingIcon = profileIcon;
                    break;
                case SAMPLE_GROUP:
                    editingIcon = sampleGroupIcon;
                    break;
                case TREE:
                    editingIcon = treeIcon;
                    break;
                case TREE2D:
                    editingIcon = tree2DIcon;
                    break;
                case VALUED_MEASUREMENT_LIST:
                    editingIcon = valuedMeasurementListIcon;
                    break;
                case PATHWAY:
                    editingIcon = pathwayIcon;
                    break;
                default:
                    // Kinds not listed here show no icon, so the offset is just the icon-text gap.
                    editingIcon = null;
                    break;
            }
            // The offset is where the text field starts: the gap plus the icon width. For example,
            // a gap of 4 and a 16-pixel icon give 20.
            offset = renderer.getIconTextGap();
            if (editingIcon != null) {
                offset += editingIcon.getIconWidth();
            }
        } else {
            super.determineOffset(tree, value, isSelected, expanded, leaf, row);
        }
    }

    /**
     * The real editor is a text field using TabReplacedDocument, wrapped in
     * DuplicateNameCheckingEditor. The click count of 1 lets a single click start editing.
     */
    @Override
    protected TreeCellEditor createTreeCellEditor() {
        Border border = UIManager.getBorder("Tree.editorBorder");
        DefaultTextField textField = new DefaultTextField(border);
        textField.setDocument(new TabReplacedDocument());
        DefaultCellEditor editor = new DuplicateNameCheckingEditor(this, textField, textField);
        editor.setClickCountToStart(1);
        return editor;
    }

    /**
     * @return the {@code Color.WHITE}.
     */
    @Override
    public Color getBorderSelectionColor() {
        // The editing cell always gets a white selection border, whatever the look and feel
        // supplies.
        return Color.WHITE;
    }

    /**
     * @param l the FocusListener.
     */
    public void addFocusListener(final FocusListener l) {
        ((DefaultCellEditor) realEditor).getComponent().addFocusListener(l);
    }

    /**
     * @param l the FocusListener.
     */
    public void removeFocusListener(final FocusListener l) {
        ((DefaultCellEditor) realEditor).getComponent().removeFocusListener(l);
    }

    /**
     * Returns the tree this editor edits; the name editors read its editing path.
     */
    JTree getTree() {
        return tree;
    }
}
