/*
 * Checks that a sample whose input validation failed can be blocked in the prepare table and then
 * cannot be processed. A failing PipelineValidateInputTask supplies the proof, and
 * PipelineInvalidInputs.find matches that proof to the rows built from the table model. Blocking a
 * row records the reason, clears and locks its process box, drops the sample from the group the
 * model yields and renders the box as a disabled "Cannot retry" with the reason as tooltip.
 * resetRestrictions lifts all of this.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import jp.elvera.framework.rnaseq.ui.PrepareTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelinePrepareTableTest {

    @Test
    void blocksRowsOfKnownInvalidSamplesWithTheirReason(@TempDir Path dir) throws Exception {
        Path good = PipelineTestData.fastq(dir.resolve("good.fastq"), 4, 0);
        Path bad = Files.createFile(dir.resolve("bad.fastq"));
        // The empty file makes call throw; the exception's proof is what find later matches
        // against the table's samples.
        var invalid = assertThrows(PipelineValidateInputTask.InvalidInput.class,
                () -> new PipelineValidateInputTask("bad", List.of(bad)).call());
        // The Swing model and table are built and queried on the event dispatch thread;
        // invokeAndWait keeps the assertions inside the test's run.
        SwingUtilities.invokeAndWait(() -> {
            var model = PrepareTable.createEmptyModel();
            // The TreeMap sorts the samples, so "bad" becomes row 0 and "good" row 1, which the
            // row choice in the block call depends on.
            for (Object[] row : PrepareTable.groupToTableData(new TreeMap<>(Map.of("bad", List.of(bad), "good", List.of(good)))))
                model.addRow(row);
            var table = new PipelinePrepareTable(model);
            // find yields a map from each sample whose stored proof fits the current grouping to
            // that proof; its "reason" string becomes the row's block reason.
            var known = PipelineInvalidInputs.find(List.of(invalid.proof), PrepareTable.tableModelToGroup(model));
            known.forEach((sample, proof) -> table.block(sample.equals("bad") ? 0 : 1, proof.get("reason").getAsString()));

            assertEquals(invalid.getMessage(), table.reason(0));
            // Column 3 holds the process checkbox, and blocking has set it to false.
            assertEquals(false, model.getValueAt(0, 3));
            assertFalse(table.isCellEditable(0, 3));
            // The attempt to tick the blocked box again has no effect on the grouping, which still
            // lists only "good".
            table.setValueAt(true, 0, 3);
            assertEquals(List.of("good"), List.copyOf(PrepareTable.tableModelToGroup(model).keySet()));
            var box = (JCheckBox) table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3);
            assertEquals("Cannot retry", box.getText());
            assertFalse(box.isEnabled());
            assertEquals(invalid.getMessage(), box.getToolTipText());
            assertEquals("Process", ((JCheckBox) table.prepareRenderer(table.getCellRenderer(1, 3), 1, 3)).getText());

            // After the reset the row has no reason and its box is editable again.
            table.resetRestrictions();
            assertNull(table.reason(0));
            assertTrue(table.isCellEditable(0, 3));
        });
    }
}
