/*
 * Shows a modal dialog for picking a region or folder from an IRegionTree, in open or save form,
 * and renames entries edited in place. The constructor configures one tree that every dialog
 * reuses. Each show call sets the dialog type and builds a new dialog whose tree panel reloads the
 * model from the region tree's root and installs a selection listener picked by mode and type. It
 * then blocks while the dialog is visible, disposes it and returns returnValue. Helper actions and
 * listeners are built with this chooser and share its package-private fields.
 */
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
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Class for managing the region item dialog.
 *
 */
public class RegionChooser {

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

	final Action openAction = new RegionChooserOpenAction(this);

	final Action saveAction = new RegionChooserSaveAction(this);

	private final Action cancelAction = new RegionChooserCancelAction(this);

	final JTextField nameField = new JTextField();

	// Starts empty: JTree's sample nodes would reach RegionItemTreeCellRenderer, which refuses them.
	final JTree tree = new JTree(new DefaultTreeModel(null));

	/**
	 * Non-null only while a dialog is showing; the show methods use it to refuse a second dialog.
	 */
	JDialog dialog = null;

	private JButton approveButton = null;

	/**
	 * Reset to ERROR_OPTION before each dialog opens and returned after it closes.
	 */
	int returnValue;

	SelectionMode selectionMode = SelectionMode.ITEM;

	private ChooserMode dialogType = ChooserMode.OPEN;

	/**
	 * Read by getSelectedPath; nothing in this class assigns it, so it stays null unless set
	 * elsewhere.
	 */
	TreePath selectedPath;

	private TreeSelectionListener selectionListener;

	private KeyListener keyListener;

	final IRegionTree regionTree;

	/**
	 * Constructor.
	 * @param regionTree the region tree
	 */
	public RegionChooser(final IRegionTree regionTree) {
		this.regionTree = regionTree;
		tree.setEditable(true);
		tree.setFocusable(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new RegionItemTreeCellRenderer());
		// Single selection lets rename act on the one node returned by
		// getLastSelectedPathComponent.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		final TreeCellEditor editor = new RegionItemTreeCellEditor(tree);
		tree.setCellEditor(editor);
		editor.addCellEditorListener(new RegionCellEditorListener(this));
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
		// ITEM and FOLDER are the only constants, so this range admits every SelectionMode
		// constant.
		Validate.inclusiveBetween(SelectionMode.ITEM, SelectionMode.FOLDER, selectionMode, "Incorrect mode");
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
		// In item mode a selected folder means a new item inside it: the name field's text is
		// appended as a String path component, e.g. [root, Data] with name Sample gives [root,
		// Data, Sample]. A selected region, or folder mode, returns the path unchanged.
		if (selectionMode != SelectionMode.FOLDER) {
			final RegionItemTreeNode node = (RegionItemTreeNode) selectedPath
					.getLastPathComponent();
			if (node.getKind() == RegionItemTreeNode.Kind.FOLDER) {
				return selectedPath.pathByAddingChild(nameField.getText());
			}
		}
		return selectedPath;
	}

	/**
	 * Sets the name of region.
	 * @param name the name
	 */
	public void setName(final String name) {
		nameField.setText(name);
	}

	/**
	 * Fetched anew on each call, so every dialog built by createTreePanel shows the region tree's
	 * current root.
	 */
	final RegionItemTreeNode getRootNode() {
		return regionTree.getRegionTreeNode();
	}

	void rename(final String name) {
		// StringUtils.isEmpty treats null and "" alike, so an empty edit leaves the name
		// unchanged.
		if (StringUtils.isEmpty(name)) {
			return;
		}
		final RegionItemTreeNode node = (RegionItemTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) {
			return;
		}
		switch (node.getKind()) {
			case REGION:
			// The name goes onto the IRegion found by the node's ID and is persisted with
			// saveName; an unknown ID changes nothing.
			case VALUED_REGION: {
				final IRegion region = regionTree.getRegion(node.getID());
				if (region != null) {
					region.setName(name);
					regionTree.saveName(region);
				}
				break;
			}
			// A folder is renamed on the node itself, and the tree structure is saved through
			// saveTreeNode.
			case FOLDER:
				node.setName(name);
				regionTree.saveTreeNode();
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the open dialog.
	 * @param owner the owner window
	 * @return the return value
	 */
	public int showOpenDialog(final Window owner) {
		// While a dialog is open, another call returns ERROR_OPTION and shows nothing.
		if (dialog != null) {
			return RegionChooser.ERROR_OPTION;
		}
		// Must precede createDialog, since the tree panel and button panel both branch on
		// dialogType.
		dialogType = ChooserMode.OPEN;
		dialog = createDialog(owner);
		dialog.setTitle(
				selectionMode == SelectionMode.FOLDER ? "Choose A Folder" : "Choose A Region");
		dialog.addWindowListener(new RegionChooserClosingListener(this));
		returnValue = RegionChooser.ERROR_OPTION;
		// The dialog is modal, so this call blocks until it closes; returnValue then holds
		// whatever was set meanwhile.
		dialog.setVisible(true);
		// Detaches the reused tree and name field from the old window before disposal; clearing
		// dialog lets the next show call proceed.
		dialog.getContentPane().removeAll();
		dialog.dispose();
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
			return RegionChooser.ERROR_OPTION;
		}
		dialogType = ChooserMode.SAVE;
		dialog = createDialog(owner);
		dialog.setTitle(
				selectionMode == SelectionMode.FOLDER ? "Choose A Folder" : "Save As");
		dialog.addWindowListener(new RegionChooserClosingAdapter(this));
		returnValue = RegionChooser.ERROR_OPTION;
		dialog.setVisible(true);
		dialog.getContentPane().removeAll();
		dialog.dispose();
		dialog = null;
		approveButton = null;
		return returnValue;
	}

	private JDialog createDialog(final Window owner) {
		final JDialog dialog;
		// Modal under a Frame or Dialog owner; any other owner, including null, gets an ownerless
		// dialog made modal explicitly.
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
		// createButtonPanel, called on the line above, assigns approveButton, so this must run
		// after it for Enter to trigger the approve action.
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

		// The tree outlives each dialog, so the previous listener is removed before a new one is
		// added; otherwise old listeners would keep reacting.
		if (selectionListener != null) {
			tree.removeTreeSelectionListener(selectionListener);
		}
		// Cleared before the model swap and before the new listener is attached, so the listener
		// gets no events from the old selection.
		tree.clearSelection();
		tree.setModel(new DefaultTreeModel(getRootNode()));
		switch (selectionMode) {
			case ITEM:
				switch (dialogType) {
					case OPEN:
						selectionListener = new RegionChooserRegionSelectionListener(this);
						break;
					case SAVE:
						selectionListener = new RegionChooserSaveSelectionListener(this);
						break;
					default:
						break;
				}
				break;
			case FOLDER:
				switch (dialogType) {
					case OPEN:
						selectionListener = new RegionChooserSelectionListener(this, openAction);
						break;
					case SAVE:
						selectionListener = new RegionChooserSelectionListener(this, saveAction);
						break;
					default:
						break;
				}

				break;
			default:
				break;
		}
		tree.addTreeSelectionListener(selectionListener);
		// Selecting the first row fires the freshly added listener, so it sees an initial
		// selection as soon as the dialog is built.
		tree.setSelectionRow(0);
		// Only saving an item needs a name; the key listener is replaced like the selection
		// listener, since nameField is also reused.
		if (selectionMode == SelectionMode.ITEM && dialogType == ChooserMode.SAVE) {
			final JPanel namePanel = new JPanel(new BorderLayout(5, 0));
			treePanel.add(namePanel, BorderLayout.SOUTH);
			namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
			namePanel.add(new JLabel("Name:"), BorderLayout.WEST);
			namePanel.add(nameField, BorderLayout.CENTER);
			if (keyListener != null) {
				nameField.removeKeyListener(keyListener);
			}
			keyListener = new RegionChooserNameKeyListener(this);
			nameField.addKeyListener(keyListener);
		}
		return treePanel;
	}

	private JPanel createButtonPanel() {
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.add(new JButton(new RegionChooserNewFolderAction(this)));
		buttonPanel.add(Box.createHorizontalGlue());

		approveButton = null;
		// The open and save actions are fields, so the approve button and a folder-mode selection
		// listener share the same Action instance.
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
	 * Selection mode for {@link RegionChooser}.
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
