/*
 * Two tests of the column selector. The first uses the check and clear actions, clicks on the list
 * and a direct model move, and counts change events after each step. setColumns fires one event,
 * each action fires one, only the click on the check box square fires one, and the reorder fires
 * one. The second does a real mouse drag through RegionLabelTest's helpers and waits until the
 * column order changes.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.SelectableColumnModel;

/** Job 5: the column selector checks, clears and reorders its columns and fires its change event. */
class ColumnSelectorTest {

	/**
	 * x is measured from the left edge of the cell, and the click lands halfway down the row, with
	 * button 1 held.
	 */
	static void click(ColumnSelector selector, int row, int x) {
		final Rectangle cell = selector.columnList.getCellBounds(row, row);
		selector.columnList.dispatchEvent(new MouseEvent(selector.columnList, MouseEvent.MOUSE_CLICKED, 0L,
				MouseEvent.BUTTON1_DOWN_MASK, cell.x + x, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void checksClearsReordersAndFiresChanges() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final SelectableColumnModel a = new SelectableColumnModel("1", "a", false);
			final SelectableColumnModel b = new SelectableColumnModel("2", "b", false);
			final SelectableColumnModel c = new SelectableColumnModel("3", "c", true);
			final ColumnSelector selector = new ColumnSelector();
			final AtomicInteger changes = new AtomicInteger();
			selector.addChangeListener(e -> changes.incrementAndGet());
			selector.setColumns(new SelectableColumnModel[] {a, b, c});
			// setColumns alone fires exactly one change event.
			assertEquals(1, changes.get());
			final JFrame frame = new JFrame();
			frame.add(selector);
			frame.setSize(300, 300);
			frame.setVisible(true);
			try {
				// With no list selection the check action is disabled.
				assertFalse(selector.checkSelectedAction.isEnabled());
				selector.columnList.setSelectedIndices(new int[] {0, 1});
				assertTrue(selector.checkSelectedAction.isEnabled());
				// Called with a null event, so the action must not read its event.
				selector.checkSelectedAction.actionPerformed(null);
				assertTrue(a.isSelected() && b.isSelected());
				assertEquals(2, changes.get());

				selector.columnList.setSelectedIndices(new int[] {0, 2});
				selector.clearSelectionAction.actionPerformed(null);
				// Rows 0 and 2 are cleared; b, checked by the previous step, stays checked for the
				// click test below.
				assertFalse(a.isSelected() || c.isSelected());
				assertEquals(3, changes.get());

				// A click on the check box square toggles the row; a click on the name does not.
				click(selector, 1, 3);
				// The first click, at x=3, lands on the square and toggles b from checked to
				// unchecked.
				assertFalse(b.isSelected());
				// The x offset here is the row height plus 20 pixels, to land to the right of the
				// square on the name.
				click(selector, 1, selector.columnList.getCellBounds(1, 1).height + 20);
				assertFalse(b.isSelected());
				// Only the click on the square added an event: 3 before, 4 now.
				assertEquals(4, changes.get());

				// Moving a row, as a drag within the list does, reorders the columns and fires.
				final DefaultListModel<Object> model = (DefaultListModel<Object>) selector.columnList.getModel();
				// remove then insert, as a drag move does: [a,b,c] minus a gives [b,c], and
				// inserting at 2 appends, giving [b,c,a].
				model.add(2, model.remove(0));
				assertEquals(List.of(b, c, a), selector.getColumnList());
				assertEquals(5, changes.get());
			} finally {
				frame.dispose();
			}
		});
	}

	@Test
	void aMouseDragReordersTheColumns() throws Exception {
		final SelectableColumnModel a = new SelectableColumnModel("1", "a", false);
		final SelectableColumnModel b = new SelectableColumnModel("2", "b", false);
		final SelectableColumnModel c = new SelectableColumnModel("3", "c", true);
		final ColumnSelector selector = new ColumnSelector();
		// setColumns runs on the event thread, while the drag helper is driven from the test
		// thread.
		SwingUtilities.invokeAndWait(() -> selector.setColumns(new SelectableColumnModel[] {a, b, c}));
		final JFrame frame = RegionLabelTest.frame(selector);
		try {
			// The first row, grabbed by its name, is dropped in the empty area below the rows.
			final Rectangle cell = selector.columnList.getCellBounds(0, 0);
			RegionLabelTest.drag(selector.columnList, new Point(cell.x + 40, cell.y + cell.height / 2), selector.columnList);
			// Waits for the new order instead of checking at once, since the drop is handled after
			// the drag returns.
			VerticalDisclosurePaneTest.await(() -> List.of(b, c, a).equals(selector.getColumnList()));
		} finally {
			// Disposed on the event thread, even if the wait fails.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
