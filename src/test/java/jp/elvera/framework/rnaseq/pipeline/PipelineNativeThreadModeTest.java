/*
 * Checks that PipelineNativeThreadMode recognises a fastp crash caused by a native thread failure
 * and halves the thread count for later fastp tasks. It also checks that a new run under the same
 * root keeps the lower count, and that a failure at one thread is classified as
 * native_minimum_threads_failed.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jp.elvera.framework.rnaseq.task.FastpTask;
import jp.elvera.framework.rnaseq.task.ProcessFailedException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineNativeThreadModeTest {

    /**
     * Plans 8 threads, so apply and reduce have a starting count to act on.
     */
    private static FastpTask fastp(Path dir, String sample) {
        var task = new FastpTask(sample, Path.of("/usr/bin/fastp"), FastpTask.DEFAULT_FASTP_OPTIONS,
                List.of(dir.resolve(sample + ".fastq.gz")), List.of(dir.resolve(sample + ".trimmed.fastq.gz")),
                dir.resolve(sample + ".json"), dir.resolve(sample + ".html"), true);
        task.setThreadsForNextAttempt(8);
        return task;
    }

    @Test
    void lowersFastpThreadsAfterAThreadFailureAndKeepsThePolicyForTheRoot(@TempDir Path root) throws Exception {
        Path run = Files.createDirectory(root.resolve("rna-seq-pipeline.1"));
        var mode = new PipelineNativeThreadMode(run, "fastp");
        var task = fastp(run, "s1");
        // Before any reduction, apply leaves the planned 8 in place.
        mode.apply(task);
        assertEquals(8, task.plannedThreadCount());
        // For exit code 134 with std::system_error and "Resource temporarily unavailable",
        // evidence returns that pair; an ordinary error line gives null.
        var failure = new ProcessFailedException(134, "fastp", List.of(
                "terminate called after throwing an instance of 'std::system_error'", "  what():  Resource temporarily unavailable"));
        assertEquals("std::system_error: Resource temporarily unavailable", PipelineNativeThreadMode.evidence(task, failure));
        assertNull(PipelineNativeThreadMode.evidence(task, new ProcessFailedException(1, "fastp", List.of("ERROR: invalid input"))));
        // Halves 8 to 4 and records it, and apply then imposes the new count on the task.
        assertEquals(4, mode.reduce(run, "fastp", "s1", task.plannedThreadCount()));
        mode.apply(task);
        assertEquals(4, task.plannedThreadCount());
        assertEquals("reduced", mode.snapshot().get("mode"));

        // A second run directory under the same root, not created here, reads the reduced count of
        // 4.
        var later = new PipelineNativeThreadMode(root.resolve("rna-seq-pipeline.2"), "fastp");
        var next = fastp(run, "s2");
        later.apply(next);
        assertEquals(4, next.plannedThreadCount());
        assertEquals(4, later.snapshot().get("threads"));
        // At one thread there is nothing left to halve, so reduce throws.
        var minimum = assertThrows(PipelineNativeThreadMode.MinimumThreadsReached.class, () -> later.reduce(run, "fastp", "s2", 1));
        assertEquals("native_minimum_threads_failed", PipelineAutoRetry.classify(minimum, List.of()).kind());
    }
}
