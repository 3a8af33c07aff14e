package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.RegionItemTreeNode.Kind;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Create a {@link javax.swing.JFileChooser} alike component to show the regions
 * in a region list tree.
 * 
 */
public class RegionChooser {

	/**
	 * Return value if approve (yes, ok) is chosen.
	 */
	public static final int APPROVE_OPTION = 0;
	/**
	 * Return value if cancel (no, cancel) is chosen.
	 */
	public static final int CANCEL_OPTION = 1;
	/**
	 * Return value if an error occurred.
	 */
	public static final int ERROR_OPTION = -1;

	// Actions for dialog
	final Action openAction = new RegionChooserOpenAction(this);
	final Action saveAction = new RegionChooserSaveAction(this);

	// components and pre-defined component controlling
	private final Action cancelAction = new RegionChooserCancelAction(this);
	/**
	 * One field shared by every dialog this chooser shows. Its text carries over from one show to
	 * the next.
	 */
	final JTextField nameField = new JTextField();

	final JTree tree = new JTree();
	/**
	 * Non-null only while a dialog is showing. The show methods use it to refuse a second dialog.
	 */
	JDialog dialog = null;
	private JButton approveButton = null;

	/**
	 * Reset to ERROR_OPTION before each show and returned when the dialog closes.
	 */
	int result;
	SelectionMode selectionMode = SelectionMode.ITEM;
	private ChooserMode dialogType = ChooserMode.OPEN;
	TreePath selectedPath;

	// listeners
	private TreeSelectionListener selectionListener;
	private KeyListener nameKeyListener;

	// root node
	final IRegionTree regionTree;

	/**
	 * Create a {@link javax.swing.JFileChooser} like component to choose the
	 * region in a region tree.
	 * 
	 * @param regionTree
	 *            the {@link IRegionTree} which region will be chosen.
	 */
	public RegionChooser(IRegionTree regionTree) {
		this.regionTree = regionTree;

		tree.setEditable(true);
		tree.setFocusable(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new RegionItemTreeCellRenderer());
		// Only one node can be selected, so getLastSelectedPathComponent identifies the node to
		// rename.
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		final TreeCellEditor editor = new RegionItemTreeCellEditor(tree);
		tree.setCellEditor(editor);
		editor.addCellEditorListener(new RegionChooserCellEditorListener(this));
	}

	/**
	 * Whether the user can choose only a folder or only a region.
	 * 
	 * @return {@link SelectionMode#ITEM} if only a region can be selected,
	 *         {@link SelectionMode#FOLDER} if only a folder can be selected.
	 */
	public SelectionMode getSelectionMode() {
		return this.selectionMode;
	}

	/**
	 * Sets the selection mode. Set to one of the following:
	 * <ul>
	 * <li>{@link SelectionMode#ITEM} (items only), or</li>
	 * <li>{@link SelectionMode#FOLDER} (folders only).</li>
	 * </ul>
	 * The default value is {@link SelectionMode#ITEM}.
	 * 
	 * @param newSelectionMode
	 *            a type of items to be selected
	 */
	public void setSelectionMode(final SelectionMode newSelectionMode) {
		// Enum constants compare by declaration order, so ITEM through FOLDER accepts every mode.
		// A null mode throws.
		Validate.inclusiveBetween(SelectionMode.ITEM, SelectionMode.FOLDER,
				newSelectionMode, "Incorrect mode");
		this.selectionMode = newSelectionMode;
	}

	/**
	 * Returns the selected path. When a folder is selected outside of
	 * {@link SelectionMode#FOLDER} mode, the text of the name field is
	 * appended to the folder path.
	 * 
	 * @return the selected path, or <code>null</code> if nothing is selected.
	 */
	public TreePath getSelectedPath() {
		if (this.selectedPath == null) {
			return null;
		}
		// In folder mode the folder itself is the answer.
		if (this.selectionMode == SelectionMode.FOLDER) {
			return this.selectedPath;
		} else {
			final RegionItemTreeNode node = (RegionItemTreeNode) this.selectedPath
					.getLastPathComponent();
			// In item mode a selected folder means a new item inside that folder. The typed name
			// is appended as a plain String, not as a node. Example: [root, A] with the name "x"
			// gives [root, A, "x"].
			if (node.getKind() == Kind.FOLDER) {
				return this.selectedPath.pathByAddingChild(this.nameField
						.getText());
			} else {
				return this.selectedPath;
			}
		}
	}

	/**
	 * Set the default name of the region.
	 * 
	 * @param name
	 *            the default name of the chosen region.
	 */
	public void setName(final String name) {
		this.nameField.setText(name);
	}

	/**
	 * Return regionTree node root.
	 * 
	 * @return the root node of the regionTree.
	 */
	final RegionItemTreeNode getRegionRootNode() {
		return this.regionTree.getRegionTreeNode();
	}

	/**
	 * Rename the selected node.
	 * 
	 * @param name
	 *            the new name.
	 */
	private void renameSelected(final String name) {

		// A null or empty name is ignored.
		if (StringUtils.isEmpty(name)) {
			return;
		}

		final RegionItemTreeNode lastNode = (RegionItemTreeNode) this.tree
				.getLastSelectedPathComponent();
		if (lastNode == null) {
			return;
		}

		// Kinds not listed here are left unchanged.
		switch (lastNode.getKind()) {
		case REGION:
		case VALUED_REGION:
			final IRegion reg = this.regionTree.getRegion(lastNode.getID());
			// A region ID with no match in the tree is skipped without saving.
			if (reg != null) {
				reg.setName(name);
				this.regionTree.saveName(reg);
			}
			break;

		case FOLDER:
			// A folder is renamed on the node itself, and the whole tree is saved.
			lastNode.setName(name);
			this.regionTree.saveTreeNode();
			break;
		}

	}

	/**
	 * Shows an "Open" region chooser dialog.
	 * 
	 * @param parent
	 *            the parent of the dialog.
	 * @return the return state of the dialog.
	 */
	public int showOpenDialog(Window parent) {

		// Define if another dialogs are open and pop out.
		if (this.dialog != null) {
			// Only one dialog per chooser at a time. A nested call returns at once without showing
			// anything.
			return ERROR_OPTION;
		}

		// Define the type as open.
		this.dialogType = ChooserMode.OPEN;

		// Create the dialog and set options
		this.dialog = this.createDialog(parent);
		// createDialog builds its panels from dialogType and selectionMode, so both must be set
		// before it runs.
		this.dialog.setTitle((this.selectionMode == SelectionMode.FOLDER) ? "Choose A Folder"
				: "Choose A Region");
		this.dialog.addWindowListener(new RegionChooserCloseListener(this));

		// Stays ERROR_OPTION unless an action or listener sets it while the dialog is open.
		this.result = ERROR_OPTION;
		// Modal, so this blocks until the dialog is closed.
		this.dialog.setVisible(true);

		// The tree and name field are reused by the next dialog, so they are detached here.
		// Clearing dialog allows the next show.
		this.dialog.getContentPane().removeAll();
		this.dialog.dispose();
		this.dialog = null;
		this.approveButton = null;
		return result;
	}

	/**
	 * Shows a "Save" region chooser dialog.
	 * 
	 * @param parent
	 *            the parent of the dialog.
	 * @return the return state of the dialog.
	 */
	public int showSaveDialog(Window parent) {

		// Define if another dialogs are open and pop out.
		if (this.dialog != null) {
			return ERROR_OPTION;
		}

		// sets the type as save
		this.dialogType = ChooserMode.SAVE;

		// Create the dialog and set options
		this.dialog = this.createDialog(parent);
		this.dialog
				.setTitle((this.selectionMode == SelectionMode.FOLDER) ? "Choose A Folder"
						: "Save As");
		// The save dialog gets a different close listener from the open dialog.
		this.dialog.addWindowListener(new RegionChooserDismissListener(this));

		this.result = ERROR_OPTION;
		this.dialog.setVisible(true);

		this.dialog.getContentPane().removeAll();
		this.dialog.dispose();
		this.dialog = null;
		this.approveButton = null;
		return this.result;
	}

	/**
	 * Create a dialog.
	 * 
	 * @param parent
	 *            the parent of the dialog.
	 * @return the created dialog.
	 */
	private JDialog createDialog(Window parent) {

		JDialog d;
		// JDialog needs a Frame or Dialog owner. Any other parent, including null, gets an
		// ownerless dialog that is made modal explicitly.
		if (parent instanceof Frame) {
			d = new JDialog((Frame) parent, true);
		} else if (parent instanceof Dialog) {
			d = new JDialog((Dialog) parent, true);
		} else {
			d = new JDialog();
			d.setModal(true);
		}

		// Create a dialog, set its properties, and build its GUI
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		d.setResizable(true);

		final Container contentPane = d.getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Create the center JPanel. Customized by dialog type.
		final JPanel treePanel = this.createTreePanel();
		contentPane.add(treePanel, BorderLayout.CENTER);

		// Create the bottom JPanel. Customized by dialog type.
		final JPanel buttonPanel = this.createButtonPanel();
		// createButtonPanel has just assigned approveButton, and the default-button setup below
		// depends on that.
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// Set default button for the dialog.
		d.getRootPane().setDefaultButton(this.approveButton);

		// Packing the dialogue
		d.pack();
		// With a null parent the dialog is centred on the screen.
		d.setLocationRelativeTo(parent);

		// make escape button discard the dialog,
		FrameworkComponentUtilities.makeClosableWithEscapeKey(d);
		return d;
	}

	/**
	 * Create the tree panel.
	 * 
	 * @return the tree panel.
	 */
	private JPanel createTreePanel() {
		// create the panel
		JPanel panel = new JPanel(new BorderLayout());

		// Add the tree to a scroll pane
		final JScrollPane treeScrollPane = new JScrollPane(this.tree);
		panel.add(treeScrollPane, BorderLayout.CENTER);
		// Starts at 400 by 225 and may grow to any size.
		treeScrollPane.setPreferredSize(new Dimension(400, 225));
		treeScrollPane.setMaximumSize(new Dimension(Short.MAX_VALUE,
				Short.MAX_VALUE));
		// The tree is reused across dialogs. The old listener is removed so listeners do not pile
		// up and stale ones do not fire.
		if (this.selectionListener != null) {
			this.tree.removeTreeSelectionListener(this.selectionListener);
		}
		// The model is rebuilt from the current root on every show, so tree changes made since the
		// last show appear.
		this.tree.clearSelection();
		this.tree.setModel(new DefaultTreeModel(this.getRegionRootNode()));
		// Add the listener
		switch (this.selectionMode) {
		// The listener depends on both modes. In folder mode one listener class is given the
		// action that matches the dialog type.
		case ITEM:
			switch (this.dialogType) {
			case SAVE:
				this.selectionListener = new RegionChooserSaveSelectionListener(
						this);
				break;
			case OPEN:
				this.selectionListener = new RegionChooserRegionSelectionListener(
						this);
				break;

			default:
				break;
			}
			break;
		case FOLDER:
			switch (this.dialogType) {
			case SAVE:
				this.selectionListener = new RegionChooserAllowsChildrenListener(
						this, this.saveAction);
				break;
			case OPEN:
				this.selectionListener = new RegionChooserAllowsChildrenListener(
						this, this.openAction);
				break;
			default:
				break;
			}
			break;
		default:
			break;

		}
		this.tree.addTreeSelectionListener(this.selectionListener);
		// Selecting the first row after the listener is attached lets the listener see the initial
		// selection.
		this.tree.setSelectionRow(0);

		// Create the name panel and add it to this panel
		if (this.selectionMode == SelectionMode.ITEM
				&& this.dialogType == ChooserMode.SAVE) {
			// Create Name Panel
			final JPanel namePanel = new JPanel(new BorderLayout(5, 0));
			panel.add(namePanel, BorderLayout.SOUTH);
			namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

			// Create the name label and add it to the name panel
			final JLabel nameLabel = new JLabel("Name:");
			namePanel.add(nameLabel, BorderLayout.WEST);

			// Add the name field to the name panel
			namePanel.add(this.nameField, BorderLayout.CENTER);
			
			// Shown on every item-mode save dialog, so the previous key listener is removed before
			// a new one is added.
			if (this.nameKeyListener != null) {
				this.nameField.removeKeyListener(this.nameKeyListener);
			}
			this.nameKeyListener = new RegionChooserNameKeyListener(this);
			this.nameField.addKeyListener(this.nameKeyListener);
		}
		return panel;
	}

	/**
	 * Create button panel.
	 * 
	 * @return the button panel.
	 */
	private JPanel createButtonPanel() {
		// Create a JPanel and set its layout
		final JPanel bottom = new JPanel();
		bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
		bottom.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Create the object for new Folder button
		final JButton newFolderButton = new JButton(
				new RegionChooserNewFolderAction(this));
		bottom.add(newFolderButton);

		// for empty space
		bottom.add(Box.createHorizontalGlue());

		// create & add the buttons
		this.approveButton = null;
		// Open and save differ only in the action behind the approve button.
		switch (this.dialogType) {
		case OPEN:
			this.approveButton = new JButton(this.openAction);
			break;
		case SAVE:
			this.approveButton = new JButton(this.saveAction);
			break;
		default:
			break;
		}
		bottom.add(approveButton);
		bottom.add(Box.createHorizontalStrut(5));
		bottom.add(new JButton(this.cancelAction));
		return bottom;
	}

	/**
	 * Selection mode for {@link RegionChooser}.
	 * 
	 */
	public enum SelectionMode {
		/**
		 * Item mode.
		 */
		ITEM,
		/**
		 * Folder mode.
		 */
		FOLDER;
	}
}
