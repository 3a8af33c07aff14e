/*
 * Specialises SeriesItemChooser for measurement lists. It supplies the series' measurement-list
 * tree as the root, the item type name, and the open, save and name-field key listeners, each
 * built around this chooser. rename acts on the node last selected in the tree: folders are
 * renamed in the tree, and measurement lists are renamed in the series.
 */
package jp.elvera.framework.ui;

import java.awt.event.KeyListener;

import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;

import org.apache.commons.lang3.StringUtils;

/**
 * Measurement Listを扱うコンポーネント
 * 
 *
 */
@SuppressWarnings("serial")
public class MeasurementListChooser extends SeriesItemChooser {
    
    /**
     * Constructor
     * 
     * @param series
     */
    public MeasurementListChooser(ISeries series) {
        super(series);
    }

    @Override
    protected SeriesItemTreeNode getRootNode() {
        return series.getMeasurementListTreeNode();
    }

    @Override
    protected void rename(String name) {
        // An empty or null name, or no selection, leaves everything unchanged.
        if (StringUtils.isEmpty(name))
            return;
        final SeriesItemTreeNode itemNode = (SeriesItemTreeNode)tree.getLastSelectedPathComponent();
        if (itemNode == null)
            return;

        final Kind kind = itemNode.getKind();
        // A folder exists only in the tree, so renaming it saves the tree nodes. A
        // measurement-list node is renamed on the list found by its ID and saved through
        // series.saveName. Other kinds are ignored.
        if (kind == Kind.FOLDER) {
            itemNode.setName(name);
            series.saveTreeNode();
        }
        else if (itemNode.isKindOfMeasurementList()) {
            final IMeasurementList ml = series.getMeasurementList(itemNode.getID());
            // A node whose ID has no list in the series is skipped. The cast requires the list to
            // be a DefaultMeasurementList.
            if (ml == null)
                return;
            ((DefaultMeasurementList)ml).setName(name);
            series.saveName(ml);
            // nameField is refreshed only for list renames, not for folders.
            nameField.setText(name);
        }
    }

    /* (非 Javadoc)
     * @see jp.elvera.framework.ui.SeriesItemChooser#getItemTypeName()
     */
    @Override
    protected String getItemTypeName() {
        return "Measurement List";
    }
    /* (非 Javadoc)
     * @see jp.elvera.framework.ui.SeriesItemChooser#createOpenItemSelectionListener()
     */
    @Override
    protected TreeSelectionListener createOpenItemSelectionListener() {
        return new MeasurementSelectionOpener(this);
    }
    /* (非 Javadoc)
     * @see jp.elvera.framework.ui.SeriesItemChooser#createSaveItemSelectionListener()
     */
    @Override
    protected TreeSelectionListener createSaveItemSelectionListener() {
        return new MeasurementSelectionSaver(this);
    }
    /* (非 Javadoc)
     * @see jp.elvera.framework.ui.SeriesItemChooser#createNameFieldKeyListener()
     */
    @Override
    protected KeyListener createNameFieldKeyListener() {
        return new NameFieldKeyListener(this);
    }
}
