/*
 * Specialises SeriesItemChooser for pathways, giving the series' pathway tree as the root, the
 * type name, and open and save selection listeners built around this chooser. rename changes the
 * node last selected in the tree. A folder is renamed in the tree and the tree is saved. A pathway
 * is renamed through its object in the series and saved by name.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;

import org.apache.commons.lang3.StringUtils;

/**
 * Pathwayを扱うコンポーネント
 * 
 *
 */
@SuppressWarnings("serial")
public class PathwayChooser extends SeriesItemChooser {
    /**
     * Constructor
     * 
     * @param series
     */
    public PathwayChooser(ISeries series) {
        super(series);
    }

    @Override
    protected SeriesItemTreeNode getRootNode() {
        return series.getPathwayTreeNode();
    }

    @Override
    protected void rename(String name) {
        // An empty or null name, or no selected node, leaves everything unchanged.
        if (StringUtils.isEmpty(name))
            return;
        final SeriesItemTreeNode itemNode = (SeriesItemTreeNode)tree.getLastSelectedPathComponent();
        if (itemNode == null)
            return;

        final Kind kind = itemNode.getKind();
        // Kinds other than FOLDER and PATHWAY fall to default and are left unchanged.
        switch (kind) {
        case FOLDER:
            itemNode.setName(name);
            series.saveTreeNode();
            break;
        case PATHWAY:
            final IPathway pw = series.getPathway(itemNode.getID());
            // A pathway ID with no match in the series ends the rename. The cast requires a
            // DefaultPathway.
            if (pw == null)
                return;
            ((DefaultPathway)pw).setName(name);
            series.saveName(pw);
            // The name field is updated only for pathways, after the new name has been saved.
            nameField.setText(name);
            break;
        default:
            break;
        }
    }

    /* (非 Javadoc)
     * @see jp.elvera.framework.ui.SeriesItemChooser#getItemTypeName()
     */
    @Override
    protected String getItemTypeName() {
        return "Pathway";
    }
    /* (非 Javadoc)
     * @see jp.elvera.framework.ui.SeriesItemChooser#createOpenItemSelectionListener()
     */
    @Override
    protected TreeSelectionListener createOpenItemSelectionListener() {
        return new PathwaySelectionOpener(this);
    }
    /* (非 Javadoc)
     * @see jp.elvera.framework.ui.SeriesItemChooser#createSaveItemSelectionListener()
     */
    @Override
    protected TreeSelectionListener createSaveItemSelectionListener() {
        return new PathwaySelectionSaver(this);
    }
}
