/*
 * Pathway version of SeriesItemChooser. The tree starts at the series' pathway node, and renaming
 * acts on the selected folder or pathway.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

public class PathwayChooser extends SeriesItemChooser {

  public PathwayChooser(ISeries series) {
    super(series);
  }

  @Override
  protected SeriesItemTreeNode getRootNode() {
    return series.getPathwayTreeNode();
  }

  @Override
  protected void rename(String newName) {
    // A null or empty name does nothing, and so does having no node selected.
    if (StringUtils.isEmpty(newName)) {
      return;
    }

    SeriesItemTreeNode node = (SeriesItemTreeNode) tree.getLastSelectedPathComponent();
    if (node == null) {
      return;
    }

    // Folders are renamed in the tree, and then the whole tree is saved. Pathways are looked up by
    // ID, renamed, saved by name and shown in nameField. A missing pathway or any other kind of
    // node leaves everything unchanged.
    switch (node.getKind()) {
      case FOLDER:
        node.setName(newName);
        series.saveTreeNode();
        break;

      case PATHWAY:
        IPathway pw = series.getPathway(node.getID());
        if (pw == null) {
          break;
        }
        ((DefaultPathway) pw).setName(newName);
        series.saveName(pw);
        nameField.setText(newName);
        break;
    }
  }

  @Override
  protected String getItemTypeName() {
    return "Pathway";
  }

  @Override
  protected TreeSelectionListener createOpenItemSelectionListener() {
    return new PathwayChooserOpenListener(this);
  }

  @Override
  protected TreeSelectionListener createSaveItemSelectionListener() {
    return new PathwayChooserSaveListener(this);
  }
}
