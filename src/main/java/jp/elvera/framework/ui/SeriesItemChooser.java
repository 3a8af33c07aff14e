package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyListener;
import java.util.Arrays;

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
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.Validate;

/**
 * Class for managing the series item dialog.
 */
public abstract class SeriesItemChooser {

	/**
	 * Return value if cancel is chosen.
	 */
	public static final int CANCEL_OPTION = 1;

	/**
	 * Return value if approve (yes, ok) is chosen.
	 */
	public static final int APPROVE_OPTION = 0;

	/**
	 * Return value if an error occured.
	 */
	public static final int ERROR_OPTION = -1;

	protected final Action openAction = new OpenAction(this);
	protected final Action saveAction = new SaveAction(this);
	private final Action cancelAction = new CancelAction(this);

	protected final JTextField nameField = new JTextField();
	protected final JTree tree = new JTree();
	JDialog dialog = null;
	private JButton approveButton = null;
	int returnValue;

	SelectionMode selectionMode = SelectionMode.ITEM;
	private SeriesDialogType dialogType = SeriesDialogType.OPEN;
	protected TreePath selectedPath;
	private TreeSelectionListener selectionListener;
	private KeyListener keyListener;

	protected final ISeries series;

	/**
	 * Constructor.
	 * @param series the series being shown
	 */
	public SeriesItemChooser(final ISeries series) {
		// A null series throws NullPointerException.
		Validate.notNull(series, "series is null");
		this.series = series;
		tree.setEditable(true);
		tree.setFocusable(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new SeriesItemTreeCellRenderer());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// This is called from the constructor, so subclasses can supply their own editor. An
		// override runs before the subclass's own fields are initialized.
		final TreeCellEditor editor = createTreeCellEditor();
		tree.setCellEditor(editor);
		editor.addCellEditorListener(new RenameEditorListener(this));
	}

	/**
	 * Returns the selection mode.
	 * @return the selection mode
	 */
	public SelectionMode getSelectionMode() {
		return selectionMode;
	}

	/**
	 * Sets the selection mode.
	 * @param selectionMode the selection mode
	 * @throws IllegalArgumentException if {@code selectionMode} is out of range
	 */
	public void setSelectionMode(final SelectionMode selectionMode) {
		// Constants are compared by declaration order, so ITEM and FOLDER must stay the outer
		// bounds. Null is rejected with an exception.
		Validate.inclusiveBetween(SelectionMode.ITEM, SelectionMode.FOLDER, selectionMode,
				"Incorrect mode");
		this.selectionMode = selectionMode;
	}

	/**
	 * Returns the selected path.
	 * @return the selected path
	 */
	public TreePath getSelectedPath() {
		if (selectedPath == null) {
			return null;
		}
		// Here a node that allows children counts as a folder. Outside FOLDER mode the name field
		// text is appended as a String, so [root, Docs] with "s1" gives [root, Docs, "s1"].
		if (selectionMode != SelectionMode.FOLDER
				&& ((SeriesItemTreeNode) selectedPath.getLastPathComponent()).getAllowsChildren()) {
			return selectedPath.pathByAddingChild(nameField.getText());
		}
		return selectedPath;
	}

	/**
	 * Sets the name in the name field.
	 * @param name the name
	 */
	public void setName(final String name) {
		nameField.setText(name);
	}

	/**
	 * Shows the open dialog.
	 * @param owner the owner window
	 * @return the return value
	 */
	public int showOpenDialog(final Window owner) {
		// Only one dialog can be open at a time. A second call returns ERROR_OPTION and changes
		// nothing.
		if (dialog != null) {
			return ERROR_OPTION;
		}
		// The type must be set before createDialog, which builds listeners and buttons from it.
		dialogType = SeriesDialogType.OPEN;
		dialog = createDialog(owner);
		dialog.setTitle(selectionMode == SelectionMode.FOLDER ? "Choose A Folder"
				: "Choose A " + getItemTypeName());
		dialog.addWindowListener(new SeriesItemChooserCloseAdapter(this));
		// This stays the result unless something sets another value before the modal dialog hides.
		returnValue = ERROR_OPTION;
		dialog.setVisible(true);
		// The tree and name field are reused by every dialog, so they are detached before
		// disposal.
		dialog.getContentPane().removeAll();
		dialog.dispose();
		// Clearing the reference reopens the guard above.
		dialog = null;
		approveButton = null;
		return returnValue;
	}

	/**
	 * Shows the save dialog.
	 * @param owner the owner window
	 * @return the return value
	 */
	public int showSaveDialog(final Window owner) {
		if (dialog != null) {
			return ERROR_OPTION;
		}
		// Same sequence as showOpenDialog.
		dialogType = SeriesDialogType.SAVE;
		dialog = createDialog(owner);
		dialog.setTitle(selectionMode == SelectionMode.FOLDER ? "Choose A Folder" : "Save As");
		dialog.addWindowListener(new SeriesItemChooserWindowAdapter(this));
		returnValue = ERROR_OPTION;
		dialog.setVisible(true);
		dialog.getContentPane().removeAll();
		dialog.dispose();
		dialog = null;
		approveButton = null;
		return returnValue;
	}

	private JDialog createDialog(final Window owner) {
		final JDialog dialog;
		// The dialog is modal in every branch. A null owner, or one that is neither Frame nor
		// Dialog, gives an ownerless dialog.
		if (owner instanceof Frame) {
			dialog = new JDialog((Frame) owner, true);
		} else if (owner instanceof Dialog) {
			dialog = new JDialog((Dialog) owner, true);
		} else {
			dialog = new JDialog();
			dialog.setModal(true);
		}

		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setResizable(true);
		final Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(createTreePanel(), BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
		// This must follow createButtonPanel, which sets approveButton.
		dialog.getRootPane().setDefaultButton(approveButton);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		FrameworkComponentUtilities.makeClosableWithEscapeKey(dialog);
		DialogUtils.alignAlwaysOnTop(dialog);
		return dialog;
	}

	private JPanel createTreePanel() {
		final JPanel treePanel = new JPanel(new BorderLayout());
		final JScrollPane pane = new JScrollPane(tree);
		treePanel.add(pane, BorderLayout.CENTER);
		pane.setPreferredSize(new Dimension(400, 225));
		pane.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));

		// The old listener is removed first, so clearing the selection and replacing the model
		// never reach it.
		if (selectionListener != null) {
			tree.removeTreeSelectionListener(selectionListener);
		}
		tree.clearSelection();
		// A fresh model is built from the root the subclass supplies.
		tree.setModel(new DefaultTreeModel(getRootNode()));
		switch (selectionMode) {
			case ITEM:
				switch (dialogType) {
					case OPEN:
						selectionListener = createOpenItemSelectionListener();
						break;
					case SAVE:
						selectionListener = createSaveItemSelectionListener();
						break;
					default:
						break;
				}
				break;
			case FOLDER:
				switch (dialogType) {
					case OPEN:
						selectionListener = new TreeSelectionActionEnabler(this, openAction);
						break;
					case SAVE:
						selectionListener = new TreeSelectionActionEnabler(this, saveAction);
						break;
					default:
						break;
				}

				break;
			default:
				break;
		}
		tree.addTreeSelectionListener(selectionListener);
		// A path set earlier through setSelectedPath is selected again and scrolled into view.
		// Without one, row 0 is selected. Either selection reaches the listener added just above.
		if (selectedPath != null) {
			final TreePath p = new TreePath(selectedPath.getPath());
			tree.setSelectionPath(p);
			tree.scrollPathToVisible(p);
		} else {
			tree.setSelectionRow(0);
		}

		//for naming the item
		if (selectionMode == SelectionMode.ITEM && dialogType == SeriesDialogType.SAVE) {
			final JPanel namePanel = new JPanel(new BorderLayout(5, 0));
			treePanel.add(namePanel, BorderLayout.SOUTH);
			namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
			namePanel.add(new JLabel("Name:"), BorderLayout.WEST);
			namePanel.add(nameField, BorderLayout.CENTER);
			// The listener is replaced, not added again, so repeated dialogs do not stack
			// listeners on the shared field.
			if (keyListener != null) {
				nameField.removeKeyListener(keyListener);
			}
			keyListener = createNameFieldKeyListener();
			nameField.addKeyListener(keyListener);
		}
		return treePanel;
	}

	private JPanel createButtonPanel() {
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		//create folder
		buttonPanel.add(new JButton(new NewFolderAction(this)));
		buttonPanel.add(Box.createHorizontalGlue());

		approveButton = null;
		switch (dialogType) {
			case OPEN:
				approveButton = new JButton(openAction);
				break;
			case SAVE:
				approveButton = new JButton(saveAction);
				break;
			default:
				break;
		}
		buttonPanel.add(approveButton);

		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(new JButton(cancelAction));
		return buttonPanel;
	}

	/**
	 * Sets the selected path.
	 * @param path the selected path
	 */
	public void setSelectedPath(TreePath path) {
		// A path whose last node lies outside the chooser's subtree becomes null. That clears
		// both the tree selection and selectedPath.
		if (path != null && !getRootNode().isNodeDescendant((SeriesItemTreeNode) path
				.getLastPathComponent())) {
			path = null;
		}
		tree.setSelectionPath(path);
		// This is assigned after the tree selection, so it stands over any value set while the
		// selection changed.
		selectedPath = path;
	}

	/**
	 * Returns the root node of the tree of this dialog.
	 * @return the root node
	 */
	protected abstract SeriesItemTreeNode getRootNode();

	/**
	 * Renames the selected node.
	 * @param name the new name
	 */
	protected abstract void rename(String name);

	/**
	 * Returns the name of series item for name of dialogs.
	 * @return the name
	 */
	protected abstract String getItemTypeName();

	/**
	 * Returns the tree cell editor.
	 * @return the tree cell editor
	 */
	protected TreeCellEditor createTreeCellEditor() {
		return new SeriesItemTreeCellEditor(tree);
	}

	/**
	 * Returns the tree selection listener for the open item dialog.
	 * @return the tree selection listener
	 */
	protected abstract TreeSelectionListener createOpenItemSelectionListener();

	/**
	 * Returns the tree selection listener for the save item dialog.
	 * @return the tree selection listener
	 */
	protected abstract TreeSelectionListener createSaveItemSelectionListener();

	/**
	 * Returns the key listener for name field of the save item dialog.
	 * @return the key listener
	 */
	protected KeyListener createNameFieldKeyListener() {
		return new NameFieldKeyListener2(this);
	}

	/**
	 * Adds a new folder to the series tree.
	 */
	protected void addNewFolder() {
		// The parent is the selected node if it allows children, otherwise that node's parent.
		// With no selection the parent is the root.
		SeriesItemTreeNode newParent = (SeriesItemTreeNode) tree.getLastSelectedPathComponent();
		if (newParent == null) {
			newParent = getRootNode();
		} else if (!newParent.getAllowsChildren()) {
			newParent = (SeriesItemTreeNode) newParent.getParent();
		}
		// The name starts from "New Folder" and is made unique among the names of the parent's
		// current children.
		series.add(FrameworkUtilities.getUniqueName("New Folder", SeriesItemTreeNode.stream(newParent.children())
				.map(SeriesItemTreeNode::getName).toArray(String[]::new)), newParent);
		// The new folder is taken to be the parent's last child after the add.
		final SeriesItemTreeNode newNode = (SeriesItemTreeNode) newParent.getLastChild();

		// The model is rebuilt so the tree shows the new folder.
		tree.setModel(new DefaultTreeModel(getRootNode()));
		final TreeNode[] nodes = newNode.getPath();
		// The first node of the node's path is dropped, so [A, B, New Folder] becomes [B, New
		// Folder].
		final TreePath path = new TreePath(Arrays.copyOfRange(nodes, 1, nodes.length));
		tree.setSelectionPath(path);
		// Editing starts at once so the new folder can be named straight away.
		tree.startEditingAtPath(path);
	}

	/**
	 * Selection mode for {@link SeriesItemChooser}.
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
