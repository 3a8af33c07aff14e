/*
 * Listens to a tree cell editor and passes the edited text to the chooser's rename method when
 * editing stops; cancelling an edit does nothing.
 */
package jp.elvera.framework.ui;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;

import org.apache.commons.lang3.StringUtils;

class RenameEditorListener implements CellEditorListener {
    final SeriesItemChooser chooser;
    
    RenameEditorListener(SeriesItemChooser chooser) {
        this.chooser = chooser;
    }
    
    @Override
    public void editingStopped(ChangeEvent e) {
        String newname = this.extractEditedText(e);
        // A null or empty value is ignored, so the chooser is never asked to rename an item to an
        // empty name.
        if(StringUtils.isNotEmpty(newname)) {
            chooser.rename(newname);
        }
    }
    
    @Override
    public void editingCanceled(ChangeEvent e) {
        
    }
    
    private String extractEditedText(ChangeEvent e) {
        TreeCellEditor editor = (TreeCellEditor)e.getSource();
        return (String)editor.getCellEditorValue();
    }
    
}
