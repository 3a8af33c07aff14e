/*
 * Shows a check-box list in a frame and sends mouse clicks to rows 0, 2, 1 and 0. Row 0 is toggled
 * twice and ends unchecked, so getSelectedIndices is expected to report rows 1 and 2. A click
 * below the last row changes nothing. The renderer is then asked for rows 0 and 2 to check that
 * its check box matches.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job 6: each click toggles one row of the check-box list, which reports the checked rows. */
class CheckBoxJListTest {

	@Test
	void eachClickTogglesOneRow() throws Exception {
		// The list is built, clicked and inspected on the event thread, and the frame is disposed
		// there too.
		SwingUtilities.invokeAndWait(() -> {
			final DefaultListModel<String> model = new DefaultListModel<>();
			model.addElement("a");
			model.addElement("b");
			model.addElement("c");
			final CheckBoxJList list = new CheckBoxJList(model);
			final JFrame frame = new JFrame();
			frame.add(list);
			frame.setSize(200, 300);
			// The frame is made visible so that indexToLocation and getHeight return laid-out
			// positions for the clicks.
			frame.setVisible(true);
			try {
				for (int row : new int[] {0, 2, 1, 0}) {
					final Point p = list.indexToLocation(row);
					// Offset 5 and 2 pixels into the row's top-left corner so the point falls
					// inside that row; click count 1 with button 1.
					list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0L, 0, p.x + 5, p.y + 2, 1, false, MouseEvent.BUTTON1));
				}
				// A click in the empty area below the rows toggles none.
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0L, 0, 5, list.getHeight() - 5, 1, false, MouseEvent.BUTTON1));
				assertArrayEquals(new int[] {1, 2}, list.getSelectedIndices());
				final CheckBoxListRenderer renderer = (CheckBoxListRenderer) list.getCellRenderer();
				renderer.getListCellRendererComponent(list, "a", 0, false, false);
				assertFalse(renderer.checkbox.isSelected());
				renderer.getListCellRendererComponent(list, "c", 2, true, false);
				assertTrue(renderer.checkbox.isSelected());
			} finally {
				// Disposed in finally so a failed assertion does not leave the window open.
				frame.dispose();
			}
		});
	}
}
