/*
 * Each test builds an ExcelLikeTable over an UndoableTableModel in a shown frame on the event
 * thread. Most edits are started by looking up the action bound to a key stroke in the table's
 * focused input map and running it, so the bindings are tested without real focus or key events.
 * The cases cover copy, cut and paste with tiling, grouped undo and redo, clear, fill down, find
 * and replace, structural edits after a column move, lookup, split, counting, and Ctrl-arrow
 * navigation. The system clipboard and frames need a display.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** Job 1: the editing jobs of ExcelLikeTable, reached through its key bindings where it has them. */
class ExcelLikeTableTest {

	/**
	 * The platform's menu shortcut modifier (Ctrl on most systems, Command on macOS), so the bound
	 * strokes match the platform.
	 */
	static final int MENU = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

	/**
	 * The body runs inside invokeAndWait and cannot throw checked exceptions, so a body that uses
	 * the clipboard wraps them itself.
	 */
	static void onTable(Object[][] data, Object[] names, Consumer<ExcelLikeTable> body) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final ExcelLikeTable table = new ExcelLikeTable(new UndoableTableModel(data, names));
			final JFrame frame = new JFrame();
			frame.add(new JScrollPane(table));
			frame.setSize(600, 300);
			frame.setVisible(true);
			try {
				body.accept(table);
			} finally {
				frame.dispose();
			}
		});
	}

	static void key(ExcelLikeTable table, int code, int modifiers) {
		// If nothing is bound, the name is null and so is the action, and the assertion reports
		// the key code.
		final Object name = table.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(code, modifiers));
		final Action action = table.getActionMap().get(name);
		assertNotNull(action, "no action for key " + code);
		action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
	}

	/**
	 * Both intervals include their ends, so (1,1,3,2) selects rows 1–3 and columns 1–2.
	 */
	static void select(ExcelLikeTable table, int row0, int col0, int row1, int col1) {
		table.setRowSelectionInterval(row0, row1);
		table.setColumnSelectionInterval(col0, col1);
	}

	/**
	 * Joins one column's values with commas, printing null as "null"; for example, rows "a" and
	 * null give "a,null".
	 */
	static String column(ExcelLikeTable table, int column) {
		final StringBuilder b = new StringBuilder();
		for (int r = 0; r < table.getRowCount(); r++) {
			b.append(r == 0 ? "" : ",").append(table.getValueAt(r, column));
		}
		return b.toString();
	}

	@Test
	void clipboardBlocksTileAndGroupedEditsUndoAndRedo() throws Exception {
		onTable(new Object[][] {{"a0", "b0", "c0"}, {"a1", "b1", "c1"}, {"a2", "b2", "c2"}, {"a3", "b3", "c3"}}, new Object[] {"A", "B", "C"}, table -> {
			try {
				select(table, 0, 0, 0, 1);
				key(table, KeyEvent.VK_C, MENU);
				// Copy joins cells with a tab and ends each row with a newline.
				assertEquals("a0\tb0\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
				// The 1x2 block is tiled over a 3x2 selection.
				select(table, 1, 1, 3, 2);
				key(table, KeyEvent.VK_V, MENU);
				// The copied 1x2 block (a0,b0) is repeated down rows 1–3 of columns 1–2. Column 1
				// becomes b0,a0,a0,a0 and column 2 becomes c0,b0,b0,b0.
				assertEquals("b0,a0,a0,a0", column(table, 1));
				assertEquals("c0,b0,b0,b0", column(table, 2));
				// One undo takes back the whole paste, and redo puts it back.
				key(table, KeyEvent.VK_Z, MENU);
				// A single undo restores all three pasted rows.
				assertEquals("b0,b1,b2,b3", column(table, 1));
				key(table, KeyEvent.VK_Y, MENU);
				assertEquals("c0,b0,b0,b0", column(table, 2));

				select(table, 0, 0, 1, 0);
				key(table, KeyEvent.VK_X, MENU);
				assertEquals("a0\na1\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
				// Cut copies rows 0–1 of column 0 and leaves null in both cells.
				assertEquals("null,null,a2,a3", column(table, 0));
				select(table, 2, 0, 3, 0);
				key(table, KeyEvent.VK_DELETE, 0);
				assertEquals("null,null,null,null", column(table, 0));
				key(table, KeyEvent.VK_Z, MENU);
				// Two undos: the first restores the Delete, the second the cut, so each was one
				// undo step.
				key(table, KeyEvent.VK_Z, MENU);
				assertEquals("a0,a1,a2,a3", column(table, 0));
			} catch (Exception e) {
				// Clipboard reads throw checked exceptions, which are wrapped here so the body
				// fits a Consumer.
				throw new AssertionError(e);
			}
		});
	}

	@Test
	void pastedCrlfTextGivesNoEmptyRows() throws Exception {
		onTable(new Object[][] {{"a"}, {"b"}, {"c"}}, new Object[] {"A"}, table -> {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x\r\ny\r\n"), null);
			select(table, 0, 0, 0, 0);
			key(table, KeyEvent.VK_V, MENU);
			// "x\r\ny\r\n" is expected to fill two rows: CRLF counts as one line break and the
			// final break adds no row, so "c" is untouched.
			assertEquals("x,y,c", column(table, 0));
		});
	}

	@Test
	void clearSkipsOnlyTheRowsThatAreNotEditable() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Row 0 is made read-only. Rows 1 and 2 are editable and selected, so both are
			// expected to be cleared, while row 0 keeps "a".
			final ExcelLikeTable table = new ExcelLikeTable(new UndoableTableModel(new Object[][] {{"a"}, {"b"}, {"c"}}, new Object[] {"A"})) {
				@Override
				protected boolean isRowEditable(final int row) {
					return row != 0;
				}
			};
			select(table, 1, 0, 2, 0);
			table.clear();
			assertEquals("a,null,null", column(table, 0));
		});
	}

	@Test
	void fillDownRepeatsCyclesStepsSeriesOrCopies() throws Exception {
		// With all five rows selected, fill down is expected to: cycle A,B,A,B to A; step the
		// number in No5,No7,No9 by 2 to No11,No13; extend 1,3,5 to 7,9; and copy the single "x".
		onTable(new Object[][] {{"A", "No5", 1, "x"}, {"B", "No7", 3, null}, {"A", "No9", 5, null}, {"B", null, null, null}, {null, null, null, null}},
				new Object[] {"cycle", "step", "series", "copy"}, table -> {
			select(table, 0, 0, 4, 3);
			key(table, KeyEvent.VK_D, MENU);
			assertEquals("A,B,A,B,A", column(table, 0));
			assertEquals("No5,No7,No9,No11,No13", column(table, 1));
			assertEquals("1,3,5,7,9", column(table, 2));
			assertEquals("x,x,x,x,x", column(table, 3));
		});
	}

	@Test
	void findAndReplaceWithRegexAndCase() throws Exception {
		onTable(new Object[][] {{"ab1", "x"}, {"y", "AB2"}, {"ab3", "z"}}, new Object[] {"P", "Q"}, table -> {
			// With the true flag, "AB\\d" matches only "AB2" at (1,1), so the flag makes the match
			// case-sensitive.
			assertTrue(table.find("AB\\d", true));
			assertEquals(1, table.getSelectedRow());
			assertEquals(1, table.getSelectedColumn());
			assertTrue(table.find("ab\\d"));
			assertEquals(2, table.getSelectedRow());
			// Searching back from (2,0) lands on row 1, so the match is "AB2" and not "ab1". This
			// shows the one-argument forms ignore case.
			assertTrue(table.findBackward("ab\\d"));
			assertEquals(1, table.getSelectedRow());
			assertFalse(table.find("q+", true));

			table.clearSelection();
			// With no selection the whole table is searched. Because the match is case-sensitive,
			// "AB2" is skipped, and $1 keeps the digit, giving n1 and n3.
			table.replaceAll("ab(\\d)", "n$1", true);
			assertEquals("n1,y,n3", column(table, 0));
			assertEquals("x,AB2,z", column(table, 1));
			// One undo reverts every replacement.
			table.undo();
			assertEquals("ab1,y,ab3", column(table, 0));
			// replace takes the match at the selected cell and moves on to the next one.
			table.changeSelection(0, 0, false, false);
			assertTrue(table.replace("ab", "c"));
			assertEquals("c1", table.getValueAt(0, 0));
			// After "ab1" becomes "c1", the next match is "AB2" in row 1, which again follows the
			// case-insensitive default.
			assertEquals(1, table.getSelectedRow());
		});
	}

	@Test
	void rowsColumnsLookupSplitAndCountKeepTheirHeaders() throws Exception {
		onTable(new Object[][] {{"k1", "a-b-c"}, {"k2", "d"}, {"k1", "e-f"}}, new Object[] {"key", "text"}, table -> {
			// After the user drags a column, a structural edit keeps each header on its data.
			table.moveColumn(1, 0);
			table.insertRow(3);
			assertEquals("text", table.getColumnName(0));
			assertEquals("a-b-c,d,e-f,null", column(table, 0));
			table.undo();
			assertEquals(3, table.getRowCount());

			// deleteRow(1, 1) removes the single row 1 (k2) from the key column, which is now at
			// view column 1.
			table.deleteRow(1, 1);
			assertEquals("k1,k1", column(table, 1));
			table.undo();
			assertEquals("k1,k2,k1", column(table, 1));

			// Splitting the text column on "-" takes the count from 2 to 5, so three part columns
			// are added. Values with fewer parts get null, as with "d".
			table.split(0, "-");
			assertEquals(5, table.getColumnCount());
			assertEquals("b,null,f", column(table, 2));
			assertEquals("c,null,null", column(table, 3));
			// Removes view columns 1 to 3 inclusive, leaving two columns with "key" at view 1.
			table.deleteColumn(1, 3);
			assertEquals("key", table.getColumnName(1));

			table.setColumnSelectionInterval(1, 1);
			table.countValues();
			// The counts go into a new column: k1 appears twice and k2 once, giving 2,1,2.
			assertEquals("2,1,2", column(table, 2));

			final UndoableTableModel source = new UndoableTableModel(new Object[][] {{"k2", "two"}, {"k1", "one"}}, new Object[] {"id", "name"});
			// Matches the key column (view 1) against source column 0: k1 gives "one" and k2 gives
			// "two".
			table.lookup(source, 1, 0);
			assertEquals("name", table.getColumnName(1));
			assertEquals("one,two,one", column(table, 1));
			source.addRow(new Object[] {"k1", "again"});
			// A second "k1" row in the source is expected to make the lookup throw.
			assertThrows(DuplicateValueException.class, () -> table.lookup(source, 2, 0));
			table.insertColumn(0);
			assertEquals(5, table.getColumnCount());
			table.deleteColumn(0, 0);
			// Inserting a column and deleting it again leaves "name" at view 1.
			assertEquals("name", table.getColumnName(1));
		});
		// A lookup into a table without rows adds the columns.
		onTable(new Object[0][], new Object[] {"key"}, table -> {
			table.lookup(new DefaultTableModel(new Object[][] {{"k", "v"}}, new Object[] {"id", "value"}), 0, 0);
			// The target has no rows, and the lookup still takes the column count from 1 to 2.
			assertEquals(2, table.getColumnCount());
		});
	}

	@Test
	void countValuesCountsANumericColumn() throws Exception {
		onTable(new Object[][] {{1}, {2}, {1}}, new Object[] {"n"}, table -> {
			table.setColumnSelectionInterval(0, 0);
			table.countValues();
			// Integer values are counted the same way as strings, and the counts go into new
			// column 1.
			assertEquals("2,1,2", column(table, 1));
		});
	}

	@Test
	void arrowKeysJumpToTheDataEdgeAndStopAtTheLastColumn() throws Exception {
		onTable(new Object[][] {{"a", "b", "c"}, {"a", null, null}, {"a", null, null}, {null, null, null}}, new Object[] {"A", "B", "C"}, table -> {
			table.changeSelection(0, 0, false, false);
			key(table, KeyEvent.VK_DOWN, MENU);
			// Ctrl-Down from (0,0) stops at row 2, the last filled cell before the empty row 3.
			assertEquals(2, table.getSelectedRow());
			key(table, KeyEvent.VK_UP, MENU | InputEvent.SHIFT_DOWN_MASK);
			// Ctrl-Shift-Up extends back to row 0, selecting rows 0 to 2.
			assertEquals(3, table.getSelectedRowCount());
			key(table, KeyEvent.VK_RIGHT, 0);
			key(table, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
			key(table, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
			// Right moves to column 1, one Shift-Right reaches column 2, and the second stays
			// there because column 2 is the last column.
			assertEquals(2, table.getColumnModel().getSelectionModel().getLeadSelectionIndex());
			key(table, KeyEvent.VK_LEFT, MENU);
			// Ctrl-Left jumps back to column 0.
			assertEquals(0, table.getSelectedColumn());
		});
	}
}
