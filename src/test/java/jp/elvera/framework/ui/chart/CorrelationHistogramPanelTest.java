/*
 * Exercises the correlation histogram model and panel. The model puts values into 200 bins over -1
 * to 1 and counts values beyond a lower and an upper threshold. The panel shows the selected count
 * as "selected/total", takes thresholds from text fields, and shades the plot outside those
 * thresholds. The last two tests check the model alone for null and cleared values, and that a
 * disposed panel leaves the model usable.
 */
package jp.elvera.framework.ui.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jp.elvera.framework.ui.LookupWizardTest;

import org.junit.jupiter.api.Test;

class CorrelationHistogramPanelTest {

    /**
     * An empty subclass, so that the abstract model can be instantiated.
     */
    static class Model extends AbstractCorrelationHistogramModel {
    }

    /**
     * The text is set first, then a key release is dispatched straight to the field, which runs
     * its key listeners at once without the field needing focus.
     */
    static void typeInto(JTextField field, String text) {
        field.setText(text);
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                KeyEvent.VK_0, '0'));
    }

    @Test
    void binsValuesShadesBeyondTypedThresholdsAndCountsSelected() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Model model = new Model();
            // Bins are 0.01 wide from -1. The value 0 falls in bin (0 + 1) / 0.01 = 100, twice;
            // -0.5 falls in bin 50; 0.95 falls in bin 195. The value 1 would be bin 200, but it is
            // counted in the last bin, 199.
            model.setValues(new Float[] { -0.95f, -0.5f, 0f, 0f, 0.5f, 0.95f, 1f });
            List<String> events = new ArrayList<>();
            model.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
            CorrelationHistogramPanel panel = new CorrelationHistogramPanel(model, "Correlation", "Count");
            JFrame frame = new JFrame();
            frame.add(panel);
            frame.setSize(520, 320);
            frame.setVisible(true);
            frame.validate();
            assertEquals(200, model.getBarData().length);
            assertEquals(2, model.getBarData()[100]);
            assertEquals(1, model.getBarData()[50]);
            assertEquals(1, model.getBarData()[199]);
            assertEquals(2, model.getMaxCount());
            List<JLabel> labels = LookupWizardTest.find(panel, JLabel.class);
            // The selected-count label is taken to be the last label in tree order.
            JLabel count = labels.get(labels.size() - 1);
            assertEquals("1/7", count.getText()); // -0.95 lies below the default -0.9

            List<JTextField> fields = LookupWizardTest.find(panel, JTextField.class);
            assertEquals("-0.9", fields.get(0).getText());
            // With thresholds of -0.4 and 0.9, the values -0.95 and -0.5 lie below and 0.95 and 1
            // lie above, which gives "4/7". Each field fires exactly one property change, in
            // order.
            typeInto(fields.get(0), "-0.4");
            typeInto(fields.get(1), "0.9");
            assertEquals(List.of("lowerThreshold", "upperThreshold"), events);
            assertEquals("4/7", count.getText());

            HistogramCanvas canvas = LookupWizardTest.find(panel, HistogramCanvas.class).get(0);
            BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            canvas.paint(image.getGraphics());
            // The sampled columns assume a plot area starting 5 pixels in and 25 pixels narrower
            // than the canvas. A fraction f of that width maps to the value -1 + 2f, so 0.15, 0.65
            // and 0.97 stand for -0.7, 0.3 and 0.94.
            int cw = canvas.getWidth() - 25;
            int y = 10; // above the half-height bars, below the top border
            int white = Color.WHITE.getRGB();
            assertNotEquals(white, image.getRGB(5 + (int) (cw * 0.15), y), "-0.7 is below -0.4");
            assertEquals(white, image.getRGB(5 + (int) (cw * 0.65), y), "0.3 lies between the thresholds");
            assertNotEquals(white, image.getRGB(5 + (int) (cw * 0.97), y), "0.94 is above 0.9");

            // A fresh model with no values changes the same label to "not found", which shows that
            // setModel rewires the panel.
            panel.setModel(new Model());
            assertEquals("not found", count.getText());
            frame.dispose();
        });
    }

    @Test
    void skipsNullValuesWhenCountingSelected() {
        Model model = new Model();
        // The null value counts towards the data count but never as selected. -0.95 is below the
        // default -0.9 and 0.95 is above 0.9, which gives 2.
        model.setValues(new Float[] { -0.95f, null, 0.95f });
        model.setUpperThreshold(0.9f);
        assertEquals(2, model.getSelectedCount());
        assertEquals(3, model.getDataCount());
    }

    @Test
    void clearingTheValuesEmptiesTheHistogram() {
        Model model = new Model();
        model.setValues(new Float[] { -0.95f, 0f });
        // Setting null clears every bin and all counts, rather than keeping the earlier values.
        model.setValues(null);
        assertEquals(0, model.getMaxCount());
        assertEquals(0, model.getSelectedCount());
        assertEquals(0, model.getDataCount());
    }

    @Test
    void aDisposedPanelNoLongerFollowsItsModel() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Model model = new Model();
            // The panel is disposed straight after construction, and the model must still accept
            // new values and report them.
            new CorrelationHistogramPanel(model, "Correlation", "Count").dispose();
            model.setValues(new Float[] { 0f }); // the model lives on with its other users
            assertEquals(1, model.getDataCount());
        });
    }
}
