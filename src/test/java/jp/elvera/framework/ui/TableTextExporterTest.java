/*
 * Checks that TableTextExporter writes a table as tab-separated text on a background worker and
 * reports success, a failed write and a cancel through stop() in a message dialog, including stops
 * made before its worker starts. Each message is read and dismissed with
 * AdvancedFileChooserTest.answer. A model that stalls while being read, and ten SwingWorkers
 * blocked on a latch, set up the timing cases.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableTextExporterTest {

    @Test
    void exportsInBackgroundAndReportsSuccessFailureAndCancel(@TempDir Path dir) throws Exception {
        // The values are a Double 1.5 and an Integer 2, expected in the file as "1.5" and "2".
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"p1", 1.5}, {"p2", 2}}, new Object[] {"ID", "Value"});
        File out = dir.resolve("table.txt").toFile();
        SwingUtilities.invokeAndWait(() -> new TableTextExporter(out, new JTable(model), null).start());
        assertEquals("Saving \"table.txt\" was finished successfully.", AdvancedFileChooserTest.answer(JOptionPane.OK_OPTION));
        // Line endings are normalized so the check holds whichever separator is written; the
        // header row comes first.
        assertEquals("ID\tValue\np1\t1.5\np2\t2\n", Files.readString(out.toPath()).replace("\r\n", "\n"));

        File noFolder = dir.resolve("missing/table.txt").toFile();
        // The folder "missing" does not exist, so the write fails and the failure message names
        // only the file.
        SwingUtilities.invokeAndWait(() -> new TableTextExporter(noFolder, model, false, null).start());
        assertEquals("The table could not be saved as \"table.txt\".", AdvancedFileChooserTest.answer(JOptionPane.OK_OPTION));

        // A model that is still being read when stop() is called.
        CountDownLatch reading = new CountDownLatch(1);
        DefaultTableModel slow = new DefaultTableModel(new Object[][] {{"p1"}}, new Object[] {"ID"}) {
            @Override
            public Object getValueAt(int row, int column) {
                // Tells the test that the worker has begun reading, then holds it for 10 s so that
                // stop() arrives mid-read; an interrupt ends the wait early and keeps the thread's
                // interrupt flag set.
                reading.countDown();
                try {
                    Thread.sleep(10_000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.getValueAt(row, column);
            }
        };
        TableTextExporter exporter = new TableTextExporter(dir.resolve("slow.txt").toFile(), slow, null);
        SwingUtilities.invokeAndWait(exporter::start);
        // Fails after 5 s if the worker never reaches the model.
        assertTrue(reading.await(5, java.util.concurrent.TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(exporter::stop);
        assertEquals("Exporting \"slow.txt\" was canceled.", AdvancedFileChooserTest.answer(JOptionPane.OK_OPTION));

        // With every worker thread busy, an export stopped before its worker starts still reports
        // the cancel and frees its window.
        CountDownLatch busy = new CountDownLatch(1);
        // Ten workers blocked on busy fill SwingWorker's shared pool, so the exporter's worker
        // stays queued behind them.
        for (int i = 0; i < 10; i++) {
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws InterruptedException {
                    busy.await();
                    return null;
                }
            }.execute();
        }
        JFrame frame = new JFrame();
        TableTextExporter queued = new TableTextExporter(dir.resolve("queued.txt").toFile(), model, frame);
        SwingUtilities.invokeAndWait(() -> {
            frame.setVisible(true);
            queued.start();
            // start and stop run in one event-thread task, so the stop always comes before the
            // worker can run.
            queued.stop();
        });
        assertEquals("Exporting \"queued.txt\" was canceled.", AdvancedFileChooserTest.answer(JOptionPane.OK_OPTION));
        // The glass pane shown during the export must be hidden again once the cancel is reported.
        VerticalDisclosurePaneTest.await(() -> !frame.getGlassPane().isVisible());
        // An export started again before its worker runs keeps the window blocked until it ends.
        SwingUtilities.invokeAndWait(() -> {
            queued.start();
            // A second start before the first one's worker runs: the first run is reported as
            // canceled, and the glass pane must stay up for the run still pending.
            queued.start();
        });
        assertEquals("Exporting \"queued.txt\" was canceled.", AdvancedFileChooserTest.answer(JOptionPane.OK_OPTION));
        SwingUtilities.invokeAndWait(() -> assertTrue(frame.getGlassPane().isVisible()));
        // Releasing the latch frees the pool, so the pending export runs and reports success.
        busy.countDown();
        assertEquals("Saving \"queued.txt\" was finished successfully.", AdvancedFileChooserTest.answer(JOptionPane.OK_OPTION));
        VerticalDisclosurePaneTest.await(() -> !frame.getGlassPane().isVisible());
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
