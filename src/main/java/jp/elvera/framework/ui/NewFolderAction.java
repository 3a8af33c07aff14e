package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * Adds a new folder to the chooser.
 */
class NewFolderAction extends AbstractAction {

	final SeriesItemChooser chooser;
	
	 /**
     * Constructs a NewFolderAction.
     * 
     * @param chooser the parent chooser
	 * @throws NullPointerException if the chooser is null
     */
	NewFolderAction(SeriesItemChooser chooser) {
		// The string passed to super becomes the action's name, which buttons and menu items show
		// as their label.
		super("New Folder");
		Objects.requireNonNull(chooser);
		this.chooser=chooser;
	}

	/**
	 * Invoked when an action occurs.
	 * 
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e) {
		// All folder creation is left to the chooser; this action only forwards the request.
		chooser.addNewFolder();
	}
}
