package jp.elvera.framework.ui;

import java.awt.event.FocusListener;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;

import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * Cell editor for region item trees.
 * 
 */
public class RegionItemTreeCellEditor extends DefaultTreeCellEditor {

	/**
	 * Logger.
	 */
	final static Logger logger = Logger.getLogger(RegionItemTreeCellEditor.class
			.getName());

	/*
	 * Icons.
	 */
	private final Icon regionIcon = UIManager.getIcon("subio.regionIcon");
	/**
	 * Icons are read from UIManager once, when the editor is built. Either is null if its key is
	 * not installed.
	 */
	private final Icon valuedRegionIcon = UIManager
			.getIcon("subio.valuedRegionIcon");

	/**
	 * Constructor.
	 * 
	 * @param tree
	 *            the tree to which this editor is to be attached
	 */
	public RegionItemTreeCellEditor(final JTree tree) {
		// Uses its own renderer instance. Its icon gap and folder icons decide where the text
		// field starts.
		super(tree, new RegionItemTreeCellRenderer());
	}

	/**
	 * Determines the offset and icon to use for editing the node being edited.
	 * Subclasses that wish to place their own Icon should set
	 * {@code editingIcon} as to what they want.
	 * 
	 * @param tree
	 *            the {@link JTree} the node belongs to.
	 * @param value
	 *            the node being edited.
	 * @param editingSelected
	 *            <code>true</code> if the editing node is selected.
	 * @param editingExpanded
	 *            <code>true</code> if the editing node is expanded.
	 * @param leaf
	 *            <code>true</code> if the editing node is leaf.
	 * @param row
	 *            the row number of the editing node.
	 */
	@Override
	protected void determineOffset(final JTree tree, final Object value,
			final boolean editingSelected, final boolean editingExpanded,
			final boolean leaf, final int row) {

		// Values that are not RegionItemTreeNode, or a missing renderer, get the default
		// placement.
		if ((this.renderer != null) && (value instanceof RegionItemTreeNode)) {

			final RegionItemTreeNode node = (RegionItemTreeNode) value;

			switch (node.getKind()) {
			case REGION:
				this.editingIcon = this.regionIcon;
				break;

			case VALUED_REGION:
				this.editingIcon = this.valuedRegionIcon;
				break;

			case FOLDER:
				// Folder icons follow the expanded state, matching RegionItemTreeCellRenderer.
				this.editingIcon = editingExpanded ? this.renderer
						.getOpenIcon() : this.renderer.getClosedIcon();
				break;

			default:
				this.editingIcon = null;
				break;
			}

			// The text field starts after the icon and the gap. Example: a gap of 4 and an icon 16
			// wide give an offset of 20. With no icon only the gap applies.
			this.offset = this.renderer.getIconTextGap();
			if (this.editingIcon != null) {
				this.offset += this.editingIcon.getIconWidth();
			}

		} else {
			// if the node is not RegionTreeNode
			super.determineOffset(tree, value, editingSelected, editingExpanded,
					leaf, row);
		}
	}

	@Override
	protected TreeCellEditor createTreeCellEditor() {
		final Border border = UIManager.getBorder("Tree.editorBorder");
		final DefaultTextField editor = new DefaultTextField(border);
		editor.setDocument(new TabReplacedDocument());

		final DefaultCellEditor cellEditor = new RegionItemNameCellEditor(this,
				editor, editor);
		// Editing starts on a single click, where DefaultCellEditor would otherwise start on a
		// different click count.
		cellEditor.setClickCountToStart(1);
		return cellEditor;
	}

	/**
	 * realEditor comes from createTreeCellEditor, which always returns a DefaultCellEditor, so the
	 * cast holds. The listener is attached to the name text field.
	 */
	public void addFocusListener(final FocusListener listener) {
		((DefaultCellEditor) this.realEditor).getComponent().addFocusListener(listener);
	}

	public void removeFocusListener(final FocusListener listener) {
		((DefaultCellEditor) this.realEditor).getComponent().removeFocusListener(listener);
	}

	/**
	 * Returns the tree this editor edits; the name editors read its editing path.
	 */
	JTree getTree() {
		return tree;
	}
}
