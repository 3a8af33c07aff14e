/*
 * Checks that the chart panel's first tool bar button writes the plot to a PNG file through a
 * modal file chooser. The panel is built and given data on the event thread. The click is queued
 * with invokeLater so the test thread stays free to wait for the dialog. The chooser is then
 * found, pointed at the temp directory and approved on the event thread. Finally the written file
 * is read back and checked for the panel's size and for pixels of the plotted colour.
 */
package jp.elvera.framework.ui.chart;

import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.ui.LookupWizardTest;
import jp.elvera.framework.ui.AdvancedFileChooser;

class SaveImageActionTest {

    @TempDir
    Path dir;

    @Test
    void savesThePlotAsPng() throws Exception {
        ChartHost host = new ChartHost();
        // A one-element array lets the lambda run on the event thread hand the panel back to the
        // test thread.
        CorrelationScatterPlotPanel[] panel = new CorrelationScatterPlotPanel[1];
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new CorrelationScatterPlotPanel("chart", new PropertiesConfiguration());
            frame.add(panel[0]);
            frame.setSize(700, 500);
            frame.setVisible(true);
            panel[0].setDatasetAndSampleGroups(host.dataset, host.dataset.getSampleGroups());
            panel[0].setHorizontalRange(Range.between(0f, 1f), 0.01f);
            panel[0].setVerticalRange(Range.between(0f, 1f), 0.01f);
            panel[0].selectionChanged(host.selection);
        });
        // Waiting until the main panel's first child is showing means the panel has been laid out
        // with a real size before any image of it is taken.
        await(() -> panel[0].mainPanel.getComponent(0).isShowing());
        try {
            // The tool bar's first button saves the image; its chooser is modal, so it goes last.
            SwingUtilities.invokeLater(
                    () -> LookupWizardTest.find(panel[0], JButton.class).get(0).doClick());
            await(() -> ChartHost.showing(JDialog.class) != null);
            SwingUtilities.invokeAndWait(() -> {
                AdvancedFileChooser chooser = LookupWizardTest.find(ChartHost.showing(JDialog.class),
                        AdvancedFileChooser.class).get(0);
                assertEquals("pair.png", chooser.getSelectedFile().getName());
                // The chosen name has no extension, yet plot.png is expected below, so the save
                // path adds the .png suffix.
                chooser.setSelectedFile(new File(dir.toFile(), "plot"));
                chooser.approveSelection();
            });
            File png = dir.resolve("plot.png").toFile();
            // Waiting for both a non-empty file and a closed dialog means the read below sees a
            // finished write.
            await(() -> png.length() > 0 && ChartHost.showing(JDialog.class) == null);
            BufferedImage image = ImageIO.read(png);
            assertNotNull(image);
            assertEquals(panel[0].mainPanel.getWidth(), image.getWidth());
            assertEquals(panel[0].mainPanel.getHeight(), image.getHeight());
            int coloured = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    // Only exact matches with ChartHost.BLUE count, so anti-aliased edge pixels of
                    // the disc are not included.
                    coloured += image.getRGB(x, y) == ChartHost.BLUE.getRGB() ? 1 : 0;
                }
            }
            assertTrue(coloured > 20, "the disc of B is in the image");
        } finally {
            // Both disposals run on the event thread even when an assertion failed, so the frame
            // is never left open.
            SwingUtilities.invokeAndWait(() -> {
                panel[0].dispose();
                frame.dispose();
            });
        }
    }
}
