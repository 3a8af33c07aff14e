/*
 * Checks that double-clicking an edited cell holding a format's XML opens a
 * FormatInformationWindow whose labels show that format's fields. The table setup, the click and
 * the window lookup are all delegated to the shared doubleClickCell helper.
 */
package jp.elvera.framework.ui.sample;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.FormatModel;

class FormatInformationCellEditorTest {

    @Test
    void doubleClickShowsFormatInformationAndEditKeepsValue() throws Exception {
        FormatModel format = new FormatModel();
        format.setFormatName("My Format");
        format.setHeaderRow(3);
        format.setMeasurementID("ProbeID");
        format.setGroupingSeparator(" ");
        // The helper also checks that the null row's renderer reports missing information and that
        // ending the edit leaves this XML string in the model.
        List<String> shown = SampleImportInformationCellEditorTest.doubleClickCell(format.getXmlString(),
                new FormatInformationCellRenderer(), new FormatInformationCellEditor(), FormatInformationWindow.class);
        // A single space separator reads "SPACE".
        assertTrue(shown.containsAll(List.of("Format Name:", "My Format", "3", "ProbeID", "SPACE")), shown::toString);
    }
}
