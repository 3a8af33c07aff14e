/*
 * Tests the search-highlight renderers of ExcelLikeTable, the float cell renderer and the three
 * paint states of IconCheckBox. Text cells show matches as highlights in their Highlighter, while
 * number cells put a yellow span into their HTML text. IconCheckBox is painted into an ARGB image,
 * and the states are compared by their highest alpha and their summed RGB.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.Test;

/** Job 7: the float and highlight renderers, and the three states of IconCheckBox. */
class HighlightCellRendererTest {

	@Test
	void searchMatchIsHighlightedInTextAndNumberCells() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final ExcelLikeTable table = new ExcelLikeTable(new UndoableTableModel(new Object[][] {{"xab1ab2", 10}, {"y", 1234}}, new Object[] {"s", "n"}));
			// find takes a regular expression: "ab\d" matches "ab1" at offsets 1 to 4 and "ab2" at
			// 4 to 7 in "xab1ab2", hence two highlights, the first from 1 to 4.
			assertTrue(table.find("ab\\d"));
			// The renderer is fetched through prepareRenderer after find, which is the path the
			// table itself uses when painting a cell.
			final HighlightCellRenderer text = (HighlightCellRenderer) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
			final Highlighter.Highlight[] marks = text.getHighlighter().getHighlights();
			assertEquals(2, marks.length);
			assertEquals(1, marks[0].getStartOffset());
			assertEquals(4, marks[0].getEndOffset());

			assertTrue(table.find("23"));
			final HighlightNumberRenderer number = (HighlightNumberRenderer) table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
			// "23" sits at positions 1 to 3 of "1234", so only those digits are wrapped; the
			// rendered number carries no grouping separator.
			assertTrue(number.getText().contains("1<span style=\"background-color:yellow;\">23</span>4"), number.getText());
			table.find("");
			// The same renderer instance loses its highlights after find with an empty pattern,
			// without a new prepareRenderer call.
			assertEquals(0, text.getHighlighter().getHighlights().length);
		});
	}

	@Test
	void floatCellsAreFormattedAndNanIsBlank() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final JTable table = new JTable(1, 1);
			final FloatColumnTableCellRenderer renderer = new FloatColumnTableCellRenderer();
			// Expected formats: 1234.5 gets a grouping comma, 0.00001 appears in scientific
			// notation, and NaN and negative infinity both show as blank.
			assertEquals("1,234.5", text(renderer, table, 1234.5f));
			assertEquals("1.0E-5", text(renderer, table, 0.00001f));
			assertEquals("", text(renderer, table, Float.NaN));
			assertEquals("", text(renderer, table, Float.NEGATIVE_INFINITY));
			assertEquals(JLabel.RIGHT, renderer.getHorizontalAlignment());
		});
	}

	static String text(FloatColumnTableCellRenderer renderer, JTable table, float value) {
		// The float is boxed to Float and rendered unselected and without focus at cell (0, 0);
		// only the label text is returned.
		return ((JLabel) renderer.getTableCellRendererComponent(table, value, false, false, 0, 0)).getText();
	}

	@Test
	void iconCheckBoxPaintsItsThreeStates() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final IconCheckBox box = new IconCheckBox();
			// All three states are painted from one box in turn: unselected, selected, and then
			// indeterminate on top of selected.
			final int[] off = maxAlphaAndSum(box);
			box.setSelected(true);
			final int[] on = maxAlphaAndSum(box);
			box.setIndeterminate(true);
			final int[] half = maxAlphaAndSum(box);
			// The selected state must change the colours, paint at full alpha 255, and the
			// indeterminate state must stay below alpha 200, that is, translucent.
			assertNotEquals(off[1], on[1]);
			assertEquals(255, on[0]);
			assertTrue(half[0] < 200, "indeterminate alpha " + half[0]);
		});
	}

	static int[] maxAlphaAndSum(IconCheckBox box) {
		final BufferedImage image = new BufferedImage(box.getIconWidth(), box.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = image.createGraphics();
		box.paintIcon(new JPanel(), g, 0, 0);
		g.dispose();
		int max = 0;
		int sum = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				final int argb = image.getRGB(x, y);
				// The unsigned shift yields alpha in 0 to 255; a signed shift would turn alpha of
				// 128 or more negative, and the mask keeps only the 24 RGB bits for the sum.
				max = Math.max(max, argb >>> 24);
				sum += argb & 0xffffff;
			}
		}
		return new int[] {max, sum};
	}
}
