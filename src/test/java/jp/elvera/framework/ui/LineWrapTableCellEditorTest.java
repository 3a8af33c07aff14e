/*
 * Tests LineWrapTableCellEditor as the default Object editor of a DefaultTable shown in a frame. A
 * single click does not start editing but a double click does, Alt+Enter adds a newline, Tab
 * commits and moves right, and Enter commits and moves down. key calls the action bound in the
 * text area's input map directly, so the bindings are tested without focus or real key events.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job 4: the line-wrap editor starts on a double click, wraps, and its keys move on or add a line. */
class LineWrapTableCellEditorTest {

	static void key(JTextArea area, int code, int modifiers) {
		// Finds the action name bound to the key stroke, then runs that action from the action map
		// with a plain ActionEvent.
		final Object name = area.getInputMap().get(KeyStroke.getKeyStroke(code, modifiers));
		area.getActionMap().get(name).actionPerformed(new ActionEvent(area, ActionEvent.ACTION_PERFORMED, null));
	}

	static MouseEvent click(DefaultTable table, int count) {
		// A left-button press at (5, 5), which lies in the first cell; only the click count
		// differs between calls.
		return new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0L, 0, 5, 5, count, false, MouseEvent.BUTTON1);
	}

	@Test
	void doubleClickStartsAndKeysMoveOnOrInsertANewline() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final DefaultTable table = new DefaultTable(new Object[][] {{"a", "b"}, {"c", "d"}}, new Object[] {"X", "Y"});
			final LineWrapTableCellEditor editor = new LineWrapTableCellEditor();
			table.setDefaultEditor(Object.class, editor);
			final JFrame frame = new JFrame();
			frame.add(new JScrollPane(table));
			frame.setSize(400, 200);
			frame.setVisible(true);
			try {
				final JTextArea area = (JTextArea) editor.getComponent();
				assertTrue(area.getLineWrap());
				table.changeSelection(0, 0, false, false);
				// One click is not enough to start editing; the same cell then accepts a double
				// click.
				assertFalse(table.editCellAt(0, 0, click(table, 1)));
				assertTrue(table.editCellAt(0, 0, click(table, 2)));

				area.setText("one");
				area.setCaretPosition(3);
				key(area, KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK);
				area.replaceSelection("two\tthree");
				// "one" plus Alt+Enter at caret 3 gives "one\n", and the tab in the inserted
				// "two\tthree" is stored as a space.
				assertEquals("one\ntwo three", area.getText());
				// Tab commits the text and moves to the next column.
				key(area, KeyEvent.VK_TAB, 0);
				// After Tab the edit is over, the value is stored in cell (0, 0) and column 1 is
				// selected.
				assertFalse(table.isEditing());
				assertEquals("one\ntwo three", table.getValueAt(0, 0));
				assertEquals(1, table.getSelectedColumn());

				assertTrue(table.editCellAt(0, 1, click(table, 2)));
				area.setText("e");
				// Enter commits and moves to the row below.
				key(area, KeyEvent.VK_ENTER, 0);
				assertEquals("e", table.getValueAt(0, 1));
				// Enter stored "e" and moved the selection down to row 1.
				assertEquals(1, table.getSelectedRow());
			} finally {
				frame.dispose();
			}
		});
	}
}
