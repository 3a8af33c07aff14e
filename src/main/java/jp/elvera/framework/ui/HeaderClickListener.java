/*
 * Handles clicks on a table header whose column identifiers are JCheckBoxes. A click in the upper
 * half of a cell toggles the box, and a double click in the lower half opens a text field over the
 * title to rename it. The field sits on the wizard's popup layer until saveAndClose copies its
 * text into the box and removes it. Enter, focus loss, a press routed to EditorPressCloser, or a
 * later single header click all trigger that.
 */
package jp.elvera.framework.ui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLayeredPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

class HeaderClickListener extends MouseAdapter {
	private JTextField					editor;
	private JCheckBox					editingBox;
	private JTableHeader				header;
	final LookupPage2					lookupPage2;

	HeaderClickListener(final LookupPage2 lookupPage2) {
		this.lookupPage2 = lookupPage2;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		LookupPage2.logger.finest("mouseClicked in");
		header = (JTableHeader) e.getSource();
		final JTable table = header.getTable();
		final TableColumnModel colModel = table.getColumnModel();
		final int columnIndex = colModel.getColumnIndexAtX(e.getX());
		// getColumnIndexAtX gives -1 past the last column. Both that case and column 0 are
		// ignored.
		if (columnIndex <= 0) {
			return;
		}
		final CheckBoxTableModel model = (CheckBoxTableModel) table.getModel();
		final Object columnObj = model.getColumn(table.convertColumnIndexToModel(columnIndex));
		if (!(columnObj instanceof JCheckBox)) {
			return;
		}
		final Rectangle rect = header.getHeaderRect(columnIndex);
		final Rectangle actualrect = SwingUtilities.convertRectangle(header, rect, lookupPage2);
		final Point point = SwingUtilities.convertPoint(header, e.getPoint(), lookupPage2);
		// Compared in page coordinates. For a cell at y 100 with height 40, the split is at 120: a
		// click at 130 goes to the edit branch, and a click at 110 toggles the box.
		if (actualrect.y + actualrect.height / 2 < point.getY()) {
			if (e.getClickCount() == 2) {
				// An editor still open is dropped without copying its text before the new one is
				// made.
				if (editor != null) {
					lookupPage2.wizard.getLayeredPane().remove(editor);
					editor = null;
				}
				editingBox = (JCheckBox) columnObj;
				final String text = editingBox.getText();
				editor = new JTextField(text);
				// Replacing the document discards the constructor's text, so the text is set again
				// afterwards.
				editor.setDocument(new TabReplacedDocument());
				editor.setText(text);
				editor.selectAll();
				lookupPage2.wizard.getLayeredPane().add(editor, JLayeredPane.POPUP_LAYER);
				editor.setBounds(actualrect.x, actualrect.y + actualrect.height / 2, actualrect.width, actualrect.height / 2);
				editor.requestFocusInWindow();
				editor.addFocusListener(new EditorFocusListener(this));
				editor.addActionListener(e1 -> saveAndClose());
			} else {
				saveAndClose();
			}
		} else {
			LookupPage2.logger.fine("rect.y + rect.height / 2 >= point.getY()");
			final JCheckBox box = (JCheckBox) columnObj;
			final boolean selected = box.isSelected();
			box.setSelected(!selected);
			header.repaint();
			lookupPage2.updateNextButton();
			saveAndClose();
		}
	}

	/**
	 * When no editor is open this only clears the fields, so calls from several listeners in a row
	 * are harmless.
	 */
	void saveAndClose() {
		LookupPage2.logger.fine("saveAndClose in");
		if (editor != null) {
			if (editingBox != null) {
				editingBox.setText(editor.getText());
			}
			lookupPage2.wizard.getLayeredPane().remove(editor);
			lookupPage2.wizard.getLayeredPane().repaint();
			header.repaint();
		}
		editor = null;
		editingBox = null;
	}
}
