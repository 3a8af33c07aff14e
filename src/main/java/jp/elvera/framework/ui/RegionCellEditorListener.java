package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;

/**
 * Passes a finished cell edit on to the region chooser as a rename.
 */
class RegionCellEditorListener implements CellEditorListener {

    final RegionChooser chooser;

    RegionCellEditorListener(RegionChooser chooser) {
        Objects.requireNonNull(chooser);
        this.chooser = chooser;
    }

    @Override
    public void editingStopped(ChangeEvent event) {
        // The chooser ignores an empty name, so the node keeps its old one.
        chooser.rename((String) ((TreeCellEditor) event.getSource()).getCellEditorValue());
    }

    @Override
    public void editingCanceled(ChangeEvent event) {
        // NOP
    }
}
