package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Save button action of the chooser.
 */
class SaveAction extends AbstractAction {

	final SeriesItemChooser chooser;
	
	 /**
     * Constructs a SaveAction.
     * Initially, this action is disabled.
     * 
     * @param chooser the parent chooser
     * @throws NullPointerException if the chooser is null
     */
	SaveAction(SeriesItemChooser chooser) {
		super("Save");
		Objects.requireNonNull(chooser);
		this.chooser=chooser;
		this.setEnabled(false);
	}

	/**
	 * Invoked when an action occurs.
	 * 
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e) {

		/*
		If the item gets saved with the same name as an existing item,
		check if you want to overwrite it
		*/
		if (chooser.selectionMode == SeriesItemChooser.SelectionMode.ITEM) {

			// %1$s is filled with the clashing name.
			String dialogMessage = "\"%1$s\" already exists.\nDo you want to overwrite it?";

			String name = chooser.nameField.getText();

			// With nothing selected, the check runs against the root node's children.
			SeriesItemTreeNode selectedNode = (SeriesItemTreeNode) chooser.tree
					.getLastSelectedPathComponent();
			if (selectedNode == null) {
				selectedNode = chooser.getRootNode();
			}
			
			// A non-folder item saved under another name is checked against its parent folder.
			if (!selectedNode.getAllowsChildren() && !Objects.equals(name, selectedNode.getName())) {
				selectedNode = (SeriesItemTreeNode) selectedNode.getParent();
				chooser.tree.setSelectionPath(new TreePath(selectedNode.getPath()));
			}
			
			// Only direct children are compared, and the first one whose name matches decides the
			// outcome.
			if(selectedNode.getAllowsChildren()) {
				//When an item directly beneath the selected folder has the same name
				Optional<SeriesItemTreeNode> existChild = SeriesItemTreeNode.stream(selectedNode.children()).filter(i -> Objects.equals(i.getName(), name)).findFirst();
				if(existChild.isPresent()) {
					SeriesItemTreeNode child = existChild.get();
					// A folder can never be overwritten, so saving stops here and the dialog stays
					// open.
					if(child.getAllowsChildren()) {
						JOptionPane.showMessageDialog(
								chooser.dialog,
								String.format("\"%1$s\" already exists.", child.getName()));
						//If there is already a folder with the same name under this folder, return immediately without doing anything.
						return;
					}else {
						if (JOptionPane.YES_OPTION != JOptionPane
								.showConfirmDialog(chooser.dialog,
										String.format(dialogMessage, name), "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) 
							{
							//If overwriting is not selected
							return;
						}
						//Overwriting is selected
						chooser.tree.setSelectionPath(new TreePath(child.getPath()));
					}
				}
			}else{
				//Selection of a non-folder item at the time of save
				if(!Objects.equals(name, selectedNode.getName())) {
					//If the item being saved is not the item currently selected
					//select the folder that contains the selected item
					chooser.tree.setSelectionPath(new TreePath(((SeriesItemTreeNode)selectedNode.getParent()).getPath()));
				}else {
					//When you save it directly over the item you selected
					if (JOptionPane.YES_OPTION != JOptionPane
					.showConfirmDialog(chooser.dialog, String.format(dialogMessage, selectedNode.getName()), "", 
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
						// Declining keeps the dialog open and leaves returnValue unchanged.
						return;
					}
				}
			}
		}
		//Close the dialog
		chooser.returnValue = SeriesItemChooser.APPROVE_OPTION;
		if (chooser.dialog != null) {
			chooser.dialog.setVisible(false);
		}
	}
}
