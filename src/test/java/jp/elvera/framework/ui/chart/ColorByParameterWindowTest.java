/*
 * Drives ColorByParameterWindow on the event dispatch thread with the ChartHost dataset. The tests
 * check four cases: a numerical parameter yields a range from the lowest to the highest value
 * anchored at the median, switching to a categorical parameter lists its values and swatches and
 * OK marks the window saved, a first group without a value does not change the range, and choosing
 * an item before the parameters are listed keeps the existing range.
 */
package jp.elvera.framework.ui.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.ui.LookupWizardTest;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.RGBColorRange;

class ColorByParameterWindowTest {

    @Test
    void givesNumericRangeAnchoredAtMedianOrCategoricalColours() throws Exception {
        ChartHost host = new ChartHost();
        SwingUtilities.invokeAndWait(() -> {
            // With no owner and no dataset, setDataset fills the chooser, and its first parameter,
            // dose, becomes the selection.
            ColorByParameterWindow window = new ColorByParameterWindow(null, null);
            window.setDataset(host.dataset);
            // dose: A 1, B 4, C 2 and D without a value
            assertSame(host.dose, window.getSelectedParameter());
            assertTrue(window.isNumerical());
            RGBColorRange range = window.getColorRange();
            // D has no dose, so the values are 1, 4 and 2. The lowest value, 1, takes red, the
            // colour of value "1". The highest, 4, takes blue. The median of the sorted 1, 2, 4 is
            // 2.
            assertEquals(1f, range.getLowerValue());
            assertEquals(ChartHost.RED, range.getLowerColor());
            assertEquals(4f, range.getUpperValue());
            assertEquals(ChartHost.BLUE, range.getUpperColor());
            assertEquals(2f, range.getAnchorValue());

            // The first combo box in the content pane is the parameter chooser.
            LookupWizardTest.find(window.getContentPane(), JComboBox.class).get(0).setSelectedItem(host.type);
            assertFalse(window.isNumerical());
            assertArrayEquals(host.type.getValues(), window.getCategoricalParameterValues());
            List<String> swatches = LookupWizardTest.find(window.getCategoricalColorPanel(), JLabel.class).stream()
                    .map(JLabel::getText).toList();
            assertEquals(List.of("liver", "lung"), swatches);
            // doClick fires the OK button's action synchronously, so isSaved can be checked on the
            // next line.
            window.okButton.doClick();
            assertTrue(window.isSaved());
            window.dispose();
        });
    }

    @Test
    void spansTheOtherGroupsWhenTheFirstHasNoValue() throws Exception {
        ChartHost host = new ChartHost();
        SwingUtilities.invokeAndWait(() -> {
            ColorByParameterWindow window = new ColorByParameterWindow(null, null);
            // Putting D first means the first group has no dose, yet the range must still span the
            // values of A, B and C.
            window.setDataset(new ChartHost.Dataset(host.dataset.parameters,
                    new ISampleGroup[] { host.d, host.a, host.b, host.c }));
            RGBColorRange range = window.getColorRange();
            assertEquals(1f, range.getLowerValue());
            assertEquals(4f, range.getUpperValue());
            assertEquals(2f, range.getAnchorValue());
            window.dispose();
        });
    }

    @Test
    void choosingAnItemBeforeTheParametersAreListedKeepsTheRange() throws Exception {
        ChartHost host = new ChartHost();
        SwingUtilities.invokeAndWait(() -> {
            // The dataset given to the constructor lists no parameters yet.
            ColorByParameterWindow window = new ColorByParameterWindow(null, host.dataset);
            RGBColorRange range = window.getColorRange();
            // Selecting index 1 here must leave the very same range object in place, not build a
            // new one.
            LookupWizardTest.find(window.getContentPane(), JComboBox.class).get(0).setSelectedIndex(1);
            assertSame(range, window.getColorRange());
            window.dispose();
        });
    }
}
