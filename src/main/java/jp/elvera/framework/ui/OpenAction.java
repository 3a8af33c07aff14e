package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * Open the selected item.
 */
class OpenAction extends AbstractAction {

	final SeriesItemChooser chooser;
	
	 /**
     * Constructs a OpenAction.
     * Initially, this action is disabled.
     * 
     * @param chooser the parent chooser
	 * @throws NullPointerException if the chooser is null
     */
	OpenAction(SeriesItemChooser chooser) {
		super("Open");
		Objects.requireNonNull(chooser);
		this.chooser=chooser;
		// Starts disabled; it only becomes usable once something enables it for a selection.
		this.setEnabled(false);
	}

	/**
	 * Invoked when an action occurs.
	 * 
	 * @param evt the action event
	 */
	public void actionPerformed(ActionEvent evt) {
		
		//Close the dialog
		chooser.returnValue = SeriesItemChooser.APPROVE_OPTION;
		// With no dialog, only returnValue is set. Otherwise returnValue is in place before the
		// dialog is hidden.
		if (chooser.dialog != null) {
			chooser.dialog.setVisible(false);
		}
	}
}
