/*
 * Measurement-list version of SeriesItemChooser. It roots the tree at the series' measurement list
 * node, renames the selected folder or list, and supplies its own open, save and name-field
 * listeners.
 */
package jp.elvera.framework.ui;

import java.awt.event.KeyListener;

import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Measurement List を選ぶ、ないし、新しい Measurement List を作成するためのコンポーネント。
 */
public class MeasurementListChooser extends SeriesItemChooser {

  public MeasurementListChooser(ISeries series) {
    super(series);
  }

  @Override
  protected SeriesItemTreeNode getRootNode() {
    return series.getMeasurementListTreeNode();
  }

  @Override
  protected void rename(String newName) {
    // StringUtils.isEmpty is true for both null and "", so either leaves everything unchanged. A
    // name made only of whitespace still goes through.
    if (StringUtils.isEmpty(newName)) {
      return;
    }

    SeriesItemTreeNode node = (SeriesItemTreeNode) tree.getLastSelectedPathComponent();
    if (node == null) {
      return;
    }
    // Renaming a folder changes only the tree node and then saves the tree. A measurement list is
    // renamed on the object, saved by name and shown in nameField. Other node kinds are ignored.
    if (node.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
      node.setName(newName);
      series.saveTreeNode();

    } else if (node.isKindOfMeasurementList()) {
      IMeasurementList ml = series.getMeasurementList(node.getID());
      if (ml == null) {
        return;
      }

      ((DefaultMeasurementList) ml).setName(newName);
      series.saveName(ml);
      nameField.setText(newName);
    }
  }

  @Override
  protected String getItemTypeName() {
    return "Measurement List";
  }

  @Override
  protected TreeSelectionListener createOpenItemSelectionListener() {
    return new MeasurementChooserOpenListener(this);
  }

  @Override
  protected TreeSelectionListener createSaveItemSelectionListener() {
    return new MeasurementChooserSaveListener(this);
  }

  @Override
  protected KeyListener createNameFieldKeyListener() {
    return new NameFieldKeyListener(this);
  }
}
