/*
 * Profile version of SeriesItemChooser. The tree starts at the series' profile node, and renaming
 * acts on the selected folder or profile.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

public class ProfileChooser extends SeriesItemChooser {

  public ProfileChooser(ISeries series) {
    super(series);
  }

  @Override
  protected SeriesItemTreeNode getRootNode() {
    return series.getProfileTreeNode();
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

    // A folder rename changes the tree node and saves the tree. A profile is looked up by ID,
    // renamed on the object, saved by name and shown in nameField. An unknown ID or any other node
    // kind changes nothing.
    switch (node.getKind()) {
      case FOLDER:
        node.setName(newName);
        series.saveTreeNode();
        break;

      case PROFILE:
        IProfile prof = series.getProfile(node.getID());
        if (prof == null) {
          break;
        }
        ((DefaultProfile) prof).setName(newName);
        series.saveName(prof);
        nameField.setText(newName);
        break;
    }

  }

  @Override
  protected String getItemTypeName() {
    return "Profile";
  }

  @Override
  protected TreeSelectionListener createOpenItemSelectionListener() {
    return new ProfileChooserOpenListener(this);
  }

  @Override
  protected TreeSelectionListener createSaveItemSelectionListener() {
    return new ProfileChooserSaveListener(this);
  }
}
