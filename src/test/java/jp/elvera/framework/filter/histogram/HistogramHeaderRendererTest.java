/*
 * Renders a histogram column header into an image and reads back where tick pixels were drawn. It
 * checks linear ticks at each step and log ticks at each decade, with minor ticks between them.
 * The helper takes the axis to be the first row whose ARGB value is not 0 at both the middle and
 * the last column. It then samples the rows one and three below it.
 */
package jp.elvera.framework.filter.histogram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class HistogramHeaderRendererTest {

    /** Paints the header scale of a column of the given width; returns the tick x positions of rows axis+1 and axis+3. */
    private static List<List<Integer>> ticks(int width, int min, int max, Scale scale) {
        final JTable table = new JTable(1, 1);
        table.getColumnModel().getColumn(0).setWidth(width);
        // The renderer takes max before min, the reverse of the helper's parameter order.
        final JLabel label = (JLabel) new HistogramHeaderRenderer(table.getTableHeader().getDefaultRenderer(), max, min,
                scale).getTableCellRendererComponent(table, "h", false, false, -1, 0);
        final BufferedImage image = (BufferedImage) ((ImageIcon) label.getIcon()).getImage();
        int axis = 0;
        // Walks down until such a row appears, so the renderer must draw an axis reaching both
        // sampled columns; past the image height getRGB throws.
        while (image.getRGB(width / 2, axis) == 0 || image.getRGB(width - 1, axis) == 0)
            axis++;
        final List<List<Integer>> rows = new ArrayList<>();
        for (int y : new int[] {axis + 1, axis + 3}) {
            final List<Integer> xs = new ArrayList<>();
            for (int x = 0; x < width; x++)
                if (image.getRGB(x, y) != 0)
                    xs.add(x);
            rows.add(xs);
        }
        return rows;
    }

    @Test
    void linearTicksEveryStepUpToMax() {
        // Step 5 over 4..36 in 100 px: ticks 5..35 at (0.2 + i) * 15.625 px.
        assertEquals(List.of(3, 18, 34, 50, 65, 81, 96), ticks(100, 4, 36, Scale.LINEAR).get(1));
    }

    @Test
    void logTicksPerDecadeWithMinorTicks() {
        final List<List<Integer>> rows = ticks(300, -1, 2, Scale.LOG);
        // The range -1 to 2 spans three decades in 300 px, so each decade takes 100 px and the
        // major ticks land at x 0, 100 and 200 in the lower sampled row.
        assertEquals(List.of(0, 100, 200), rows.get(1));
        // The row just below the axis also carries minor ticks. 30 and 47 are log10 2 and 3 (0.301
        // and 0.477) times 100, truncated. 95 is log10 9 and 130 is 2 again in the next decade.
        assertTrue(rows.get(0).containsAll(List.of(30, 47, 95, 130)), rows.get(0).toString());
    }
}
