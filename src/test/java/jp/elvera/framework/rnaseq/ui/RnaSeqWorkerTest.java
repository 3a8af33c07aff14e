/*
 * Runs three subclassed workers one after another over one shared task deque. The test expects
 * each run to take tasks off that deque, so each new worker starts where the last one stopped. The
 * first run is held inside the first gzip task's publish listener by two latches and cancelled
 * there. The second run meets a gzip task whose input file does not exist and reports an error.
 * The third run deletes the file and reports success. Lines sent through process() are then read
 * back from the log area on the event thread.
 */
package jp.elvera.framework.rnaseq.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import jp.elvera.framework.rnaseq.task.DeleteFileTask;
import jp.elvera.framework.rnaseq.task.GzipTask;
import jp.elvera.framework.rnaseq.task.PublishableTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RnaSeqWorkerTest {
    /**
     * JUnit gives each test a fresh temporary folder, which holds the SAM file that the tasks
     * compress and then delete.
     */
    @TempDir
    Path dir;

    /** The way a run screen subclasses the worker: lines go to the log area, the outcome is kept. */
    static final class Worker extends RnaSeqWorker {
        /**
         * Static, so that all three worker instances write to the one log area that the test
         * creates before the first run.
         */
        static StreamTextArea log;
        /**
         * Completed by whichever end callback runs; the test waits on it with a timeout rather
         * than polling the worker's state.
         */
        final CompletableFuture<String> outcome = new CompletableFuture<>();

        Worker(Deque<PublishableTask> deque) {
            super(deque);
        }

        @Override
        protected void onStart() {
            log.append("start\n");
        }

        @Override
        protected void process(List<Object> chunks) {
            // Each published item becomes one UTF-8 line written through the log area's output
            // stream.
            for (Object line : chunks) log.getOutputStream().writeBytes((line + "\n").getBytes(StandardCharsets.UTF_8));
        }

        @Override
        protected void onSuccess(Map<String, Deque<PublishableTask>> map) {
            outcome.complete("success " + map.get("class"));
        }

        @Override
        protected void onCancel() {
            currentTask.cleanup();
            outcome.complete("cancel");
        }

        @Override
        protected void onError(Throwable cause) {
            // Takes the class of the wrapped cause, so the assertion compares the inner failure's
            // type and not the outer throwable's.
            outcome.complete("error " + cause.getCause().getClass().getSimpleName());
        }
    }

    @Test
    void runsEachTaskRelaysItsLinesAndReportsSuccessCancelAndError() throws Exception {
        Worker.log = new StreamTextArea(10, 40);
        Path sam = Files.writeString(dir.resolve("s1.sam"), "x");
        GzipTask held = new GzipTask("s1", List.of(sam), List.of(dir.resolve("s1.sam.gz")));
        // Counted down once the held task first publishes, which tells the test the worker is in
        // the middle of that task.
        CountDownLatch running = new CountDownLatch(1);
        // Keeps the listener blocked until after the cancel is seen, so the cancel always lands
        // while the first task is still running.
        CountDownLatch release = new CountDownLatch(1);
        held.addPublishListener(items -> {
            running.countDown();
            // cancel(true) can interrupt the worker thread during this wait, so the interrupt flag
            // is set again rather than lost.
            try { release.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        });
        // Order matters: the held gzip task, then a gzip task over a missing file, then deleting
        // the SAM file; all three workers share this deque.
        Deque<PublishableTask> tasks = new ArrayDeque<>(List.of(held,
                new GzipTask("s1", List.of(dir.resolve("missing.fq")), List.of(dir.resolve("missing.fq.gz"))),
                new DeleteFileTask(sam)));

        Worker first = new Worker(tasks);
        first.execute();
        assertTrue(running.await(10, TimeUnit.SECONDS));
        first.cancel(true);
        assertEquals("cancel", first.outcome.get(10, TimeUnit.SECONDS));
        // Released only after the cancel outcome, so the blocked listener can return and the first
        // task's thread does not hang.
        release.countDown();
        Worker second = new Worker(tasks);
        second.execute();
        // The held task is already gone from the deque, so this run starts with the missing-file
        // gzip task, whose failure is expected to wrap an IllegalStateException.
        assertEquals("error IllegalStateException", second.outcome.get(10, TimeUnit.SECONDS));
        Worker third = new Worker(tasks);
        third.execute();
        assertEquals("success class " + DeleteFileTask.class.getName(), third.outcome.get(10, TimeUnit.SECONDS));
        // The deque is expected empty once the delete task has finished.
        assertTrue(tasks.isEmpty());

        // Published lines reach process() on the event thread a moment after the task ends.
        String[] text = new String[1];
        // Polls at most 100 times at 20 ms each, about 2 seconds, and stops early once the delete
        // message appears. The text is read inside invokeAndWait so the Swing component is only
        // touched on its own thread.
        for (int i = 0; i < 100 && (text[0] == null || !text[0].contains("Finished deleting")); i++) {
            Thread.sleep(20);
            SwingUtilities.invokeAndWait(() -> text[0] = Worker.log.getText());
        }
        // onStart appends before any chunk arrives, so the log must begin with the start line.
        assertTrue(text[0].startsWith("start\n"), text[0]);
        assertTrue(text[0].contains("Finished deleting " + sam + ".\n"), text[0]);
        assertFalse(Files.exists(sam));
    }
}
