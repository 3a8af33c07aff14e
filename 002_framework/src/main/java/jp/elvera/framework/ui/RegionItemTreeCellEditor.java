/*
 * Edits region tree nodes in place with a text field whose leading icon and indent match the node
 * kind. DefaultTreeCellEditor calls determineOffset before editing; here it picks the region,
 * valued-region or folder icon and sets the offset to the renderer's icon-text gap plus that
 * icon's width. createTreeCellEditor supplies the inner editor: a single-click TextFieldCellEditor
 * around a field with a TabReplacedDocument. The focus listener methods reach that field through
 * realEditor.
 */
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
 * The editor for region tree items.
 *
 */
public class RegionItemTreeCellEditor extends DefaultTreeCellEditor {

	/**
	 * Logger of this class.
	 */
	static final Logger logger = Logger.getLogger(RegionItemTreeCellEditor.class.getName());

	/**
	 * Looked up once per editor; if the look and feel has no such key, the icon is null and only
	 * the gap forms the offset.
	 */
	private final Icon regionIcon = UIManager.getIcon("subio.regionIcon");

	private final Icon valuedRegionIcon = UIManager.getIcon("subio.valuedRegionIcon");

	/**
	 * Constructs an instance.
	 * @param tree the parent tree
	 */
	public RegionItemTreeCellEditor(final JTree tree) {
		super(tree, new RegionItemTreeCellRenderer());
	}

	@Override
	protected void determineOffset(final JTree tree, final Object value, final boolean selected,
			final boolean expanded, final boolean leaf, final int row) {
		// Without a renderer, or for values that are not RegionItemTreeNode, the base class
		// computes icon and offset.
		if (renderer == null || !(value instanceof RegionItemTreeNode)) {
			super.determineOffset(tree, value, selected, expanded, leaf, row);
			return;
		}
		final RegionItemTreeNode node = (RegionItemTreeNode) value;
		switch (node.getKind()) {
			case REGION:
				editingIcon = regionIcon;
				break;
			case VALUED_REGION:
				editingIcon = valuedRegionIcon;
				break;
			case FOLDER:
				editingIcon = expanded ? renderer.getOpenIcon() : renderer.getClosedIcon();
				break;
			default:
				editingIcon = null;
				break;
		}
		// Example: a gap of 4 and a 16-pixel icon give an offset of 20; a null icon leaves 4.
		offset = renderer.getIconTextGap();
		if (editingIcon != null) {
			offset += editingIcon.getIconWidth();
		}
	}

	@Override
	protected TreeCellEditor createTreeCellEditor() {
		final Border aBorder = UIManager.getBorder("Tree.editorBorder");
		final DefaultTreeCellEditor.DefaultTextField textField =
				new DefaultTreeCellEditor.DefaultTextField(aBorder);
		textField.setDocument(new TabReplacedDocument());
		final DefaultCellEditor editor = new TextFieldCellEditor(this, textField, textField);
		editor.setClickCountToStart(1);
		return editor;
	}

	/**
	 * Adds a focus listener to this editor.
	 * @param listener a focus listener
	 */
	public void addFocusListener(final FocusListener listener) {
		((DefaultCellEditor) realEditor).getComponent().addFocusListener(listener);
	}

	/**
	 * Removes the focus listener from this editor.
	 * @param listener the focus listener
	 */
	public void removeFocusListener(final FocusListener listener) {
		((DefaultCellEditor) realEditor).getComponent().removeFocusListener(listener);
	}

}
