package jp.elvera.framework.ui;

import java.util.Arrays;

import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ITree;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * The dialog to select a certain TREE or a FOLDER on it to save.
 *
 */
public class TreeChooser extends SeriesItemChooser {

    /** The ID of the dataset to which the TREE that is being chosen belongs. */
    final String datasetId;

    /**
     * Creates a dialog with the specified ISeries and the dataset of which
     * TREEs are registered to be selected on the dialog.
     * @param series    the ISeries instance you want to choose TREEs from.
     * @param datasetId the ID of the dataset to which the TREEs belong.
     */
    public TreeChooser(final ISeries series, final String datasetId) {
        super(series);
        // For a String, Validate.notEmpty throws NullPointerException on null and
        // IllegalArgumentException on an empty ID.
        Validate.notEmpty(datasetId, "datasetId is null or empty");
        this.datasetId = datasetId;
    }

    /**
     * A sub class must implement this method to return the tree node of its target dataset.
     *
     * @return	the tree node to be the root node of the shown tree.
     */
    @Override
    protected SeriesItemTreeNode getRootNode() {
        // The root is looked up by datasetId on every call rather than cached, so each caller gets
        // the series' node at that moment.
        return series.getTreeTreeNode(datasetId);
    }

    /**
     * A sub class must implement this method to change the name of a SelectableLabel(node)
     * with a designated new name.
     *
     * @param newName    a new name of a TREE chosen to rename or a FOLDER on it.
     */
    @Override
    protected void rename(final String newName) {
        // A null or empty name leaves everything unchanged.
        if (StringUtils.isEmpty(newName)) {
            return;
        }

        // Renaming acts on the last selected node. With no selection, nothing happens.
        SeriesItemTreeNode node = (SeriesItemTreeNode) tree.getLastSelectedPathComponent();
        if (node == null) {
            return;
        }
        switch (node.getKind()) {
            case FOLDER:
                // A folder's name is stored in its tree node, so the node tree itself is saved.
                node.setName(newName);
                series.saveTreeNode();
                break;
            case TREE:
            case TREE2D:
                // TREE and TREE2D nodes point to a model by ID. If no model has that ID, nothing
                // is renamed or saved.
                ITree model = series.getTree(node.getID());
                if (model == null) {
                    return;
                }
                ((ClusteredTree) model).setName(newName);
                series.saveName(model);
                // The name field is updated only for trees, after the new name is saved.
                nameField.setText(newName);
                break;
            default:
                break;
        }
    }

    /**
     * The name of Series Item which corresponds to the dialog. It should be used in
     * a hover tip of new folder button etc.
     *
     * @return	the name of Series Item which corresponds to the dialog.
     */
    @Override
    protected String getItemTypeName() {
        return "Tree";
    }

    /**
     * A sub class must implement this method to return a TreeCellEditor.
     *
     * @return	the TreeCellEditor in the dialog.
     */
    @Override
    protected TreeCellEditor createTreeCellEditor() {
        return new TreeChooserCellEditor(this, tree);
    }

    @Override
    protected void addNewFolder() {
        SeriesItemTreeNode selected = (SeriesItemTreeNode) tree
                .getLastSelectedPathComponent();
        SeriesItemTreeNode parent;
        // The new folder goes under the root when nothing is selected, or under the selection if
        // it allows children. Otherwise it becomes a sibling under the selection's parent.
        if (selected == null) {
            parent = getRootNode();
        } else if (selected.getAllowsChildren()) {
            parent = selected;
        } else {
            parent = (SeriesItemTreeNode) selected.getParent();
        }

        String[] siblingNames = SeriesItemTreeNode.stream(parent.children())
                .map(SeriesItemTreeNode::getName)
                .toArray(String[]::new);
        // The name is chosen against the current sibling names.
        String name = FrameworkUtilities.getUniqueName("New Folder", siblingNames);
        series.add(name, parent);
        // The new folder is taken to be the parent's last child after series.add.
        SeriesItemTreeNode added = (SeriesItemTreeNode) parent.getLastChild();
        // A fresh model built from the current root makes the view show the added folder.
        tree.setModel(new DefaultTreeModel(getRootNode()));
        TreeNode[] path = added.getPath();
        // The first two path elements are dropped so the path starts at the displayed root. For
        // example, a node path of length 5 becomes a TreePath of its last 3 nodes.
        TreePath newTreePath = new TreePath(Arrays.copyOfRange(path, 2, path.length));
        tree.setSelectionPath(newTreePath);
        // Editing starts at once so the new folder can be renamed in place.
        tree.startEditingAtPath(newTreePath);
    }

    /**
     * A sub class must implement this method to return a TreeSelectionListener.
     *
     * @return a TreeSelectionListener.
     */
    @Override
    protected TreeSelectionListener createOpenItemSelectionListener() {
        return new TreeSelectionOpenListener(this);
    }

    /**
     * A sub class must implement this method to return a TreeSelectionListener.
     *
     * @return a TreeSelectionListener.
     */
    @Override
    protected TreeSelectionListener createSaveItemSelectionListener() {
        return new TreeSelectionSaveListener(this);
    }
}
