package jp.elvera.framework.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JTextField;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

/**
 * This handles keystrokes in the name entry field.
 * If the field is empty, the save button is grayed out, and the save button is activated once a name is entered.
 * If the name entered in the field duplicates an existing folder name, the save button is grayed out.
 */
class NameFieldKeyListener2 extends KeyAdapter {
	
	/**
	 * The chooser.
	 * */
	final SeriesItemChooser chooser;
	
	/**
	 * Constructs a NameFieldKeyListener2.
	 * 
	 * @param chooser the chooser
	 * @throws NullPointerException if the chooser is null
	 */
	NameFieldKeyListener2(SeriesItemChooser chooser) {
		// Fails fast here, so a null chooser never reaches the key handler.
		Objects.requireNonNull(chooser);
		this.chooser = chooser;
	}
	
	/**
	 * Invoked when a key has been released.
	 * 
	 * @param e the event
	 */
	@Override
	public void keyReleased(KeyEvent e) {

		// On key release the typed character is already in the field, so the text checked here
		// includes the latest keystroke.
		String name = ((JTextField) e.getSource()).getText();
		if (StringUtils.isEmpty(name)) {
			chooser.saveAction.setEnabled(false);

		} else {
			//compare the name that was typed with the names that already exist
			SeriesItemTreeNode selectedNode = (SeriesItemTreeNode) chooser.tree
					.getLastSelectedPathComponent();

			// With no node selected, saving stays disabled even when a name is present.
			if (selectedNode == null) {
				//if no node is selected
				chooser.saveAction.setEnabled(false);
				return;
			}

			// Only a folder with the same name blocks saving. An item with the same name leaves
			// saving enabled, because SaveAction asks whether to overwrite it.
			if (selectedNode.getAllowsChildren()) {
				//if the selected node is a folder
				//compare the name that was typed with the names of the folders inside the folder
				chooser.saveAction.setEnabled(SeriesItemTreeNode
						.stream(selectedNode.children())
						.noneMatch(node -> node.getAllowsChildren()
								&& Objects.equals(node.getName(), name)));
			} else {
				//if the selected node is not a folder
				chooser.saveAction.setEnabled(true);
			}
		}
	}
}
