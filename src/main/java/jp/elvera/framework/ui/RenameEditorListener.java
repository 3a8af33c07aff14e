package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;

import org.apache.commons.lang3.StringUtils;

/**
 * Passes a finished cell edit on to the chooser as a rename.
 */
class RenameEditorListener implements CellEditorListener {

	final SeriesItemChooser chooser;
	
	
	 /**
     * Constructs a RenameEditorListener.
     * 
     * @param chooser the parent chooser
     */
	RenameEditorListener(SeriesItemChooser chooser) {
		Objects.requireNonNull(chooser);
		this.chooser=chooser;
	}

	/**
	 * Invoked when editing is finished.
	 * @param e the event object
	 */
	public void editingStopped(ChangeEvent e) {
		String newName = this.readEditorValue(e);
		// An empty or null value is ignored, so the node keeps its old name.
		if (StringUtils.isNotEmpty(newName)) {
			this.chooser.rename(newName);
		}
	}

	/**
	 * Invoked when editing is canceled.
	 * @param e the event object
	 */
	public void editingCanceled(ChangeEvent e) {
		//NOP
	}

	/**
	 * Returns a new item name
	 * @param e the event object
	 */
	private String readEditorValue(ChangeEvent e) {
		// The source must be a TreeCellEditor whose value is a String, or these casts throw
		// ClassCastException.
		TreeCellEditor source = (TreeCellEditor) e.getSource();
		return (String) source.getCellEditorValue();
	}
}
