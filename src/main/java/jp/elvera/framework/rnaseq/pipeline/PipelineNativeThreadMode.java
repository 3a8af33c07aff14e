/*
 * Manages the thread count used when retrying fastp or kallisto after thread-creation failures.
 * Given a run directory, it delegates to a PipelineHisat2Mode stored in a tool-specific file.
 * Otherwise it keeps an in-memory cap that starts unlimited. apply sets the next attempt's
 * threads, reduce lowers them after a failure, and snapshot reports the current state. evidence
 * decides whether a failure looks like a thread-creation problem. I/O errors from the stored mode
 * are wrapped in PersistenceFailed.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import jp.elvera.framework.rnaseq.task.ProcessFailureDiagnostics;
import jp.elvera.framework.rnaseq.task.ThreadedPipelineTask;

public final class PipelineNativeThreadMode {
    /**
     * Matches, ignoring case, phrases such as "thread creation failed", "threads creation
     * failure", "cannot create new threads" or "can't start a worker thread".
     */
    private static final Pattern THREAD_FAILURE_PATTERN = Pattern.compile(
            "threads? creation (?:failed|failure)|can(?:not|'t) (?:start|create) (?:a |new |worker )*threads?",
            Pattern.CASE_INSENSITIVE);
    private final String tool;
    private final PipelineHisat2Mode persistedMode;
    /**
     * Integer.MAX_VALUE means no cap; this field is used only when there is no persisted mode.
     */
    private int threadCap = Integer.MAX_VALUE;

    public PipelineNativeThreadMode(Path run, String tool) {
        // Only these two names are accepted, and the name also forms the mode file name and the
        // policy key.
        if (!List.of("fastp", "kallisto").contains(tool)) {
            throw new IllegalArgumentException("Unknown tool: " + tool);
        }
        this.tool = tool;
        this.persistedMode = run == null ? null : new PipelineHisat2Mode(
                run, ".subio-" + tool + "-mode.json", "rna-seq-pipeline.",
                tool + "_mode_policy");
    }

    /**
     * For example, event("REDUCED") on kallisto gives "KALLISTO_MODE_REDUCED".
     */
    public String event(String suffix) {
        return tool.toUpperCase(Locale.ROOT) + "_MODE_" + suffix;
    }

    public void refresh() throws PersistenceFailed {
        if (persistedMode != null) {
            try {
                persistedMode.refresh();
            } catch (IOException e) {
                throw new PersistenceFailed(tool, e);
            }
        }
    }

    public void apply(ThreadedPipelineTask task) throws PersistenceFailed {
        refresh();
        // Without persistence, the planned count is clipped to the cap; for example, cap 4 and
        // planned 8 give 4. A failed refresh throws before the task is changed.
        task.setThreadsForNextAttempt(persistedMode == null
                ? Math.min(threadCap, task.plannedThreadCount())
                : persistedMode.threadCount(task.plannedThreadCount()));
    }

    public int reduce(Path run, String type, String sampleName, int currentThreads)
            throws MinimumThreadsReached, PersistenceFailed {
        // Nothing below one thread is ever attempted, so the retry chain ends here.
        if (currentThreads <= 1) {
            throw new MinimumThreadsReached(tool);
        }
        if (persistedMode != null) {
            try {
                return persistedMode.reduceThreads(run, type, sampleName, currentThreads);
            } catch (IOException e) {
                throw new PersistenceFailed(tool, e);
            }
        }
        // The cap only ever goes down because of min, and the new cap is returned.
        threadCap = Math.min(threadCap, PipelineHisat2Mode.reducedThreads(currentThreads));
        return threadCap;
    }

    public Map<String, Object> snapshot() {
        // Without persistence, the mode is "high_speed" until reduce first runs and "reduced"
        // after that. "tool" is put after the copy, so it overrides any tool key in the persisted
        // snapshot.
        Map<String, Object> snapshot = new LinkedHashMap<>(persistedMode == null
                ? Map.of("mode", threadCap == Integer.MAX_VALUE ? "high_speed" : "reduced")
                : persistedMode.snapshot());
        snapshot.put("tool", tool);
        if (persistedMode == null && threadCap != Integer.MAX_VALUE) {
            snapshot.put("threads", threadCap);
        }
        return snapshot;
    }

    /**
     * Returns null unless the failure is classified as retryable. It then gathers the task's
     * diagnostics plus the message of every cause. An identity set stops the walk if the cause
     * chain loops back on itself.
     */
    public static String evidence(ThreadedPipelineTask task, Throwable failure) {
        if (!PipelineAutoRetry.classify(failure, List.of()).retryable()) {
            return null;
        }
        List<String> diagnostics = new ArrayList<>(task.failureDiagnostics());
        Set<Throwable> traversed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Throwable current = failure; current != null && traversed.add(current);
             current = current.getCause()) {
            diagnostics.add(String.valueOf(current.getMessage()));
        }
        String evidence = String.join("\n", diagnostics);
        String text = evidence.toLowerCase(Locale.ROOT);
        // Failures that mention bad input, missing files, memory exhaustion, crashes or a resource
        // failure are never reported as thread problems, even if a thread phrase also appears.
        if (text.contains("incompatible indices") || text.contains("invalid input")
                || text.contains("no such file")
                || text.contains("out of memory") || text.contains("bad_alloc")
                || text.contains("segmentation fault") || text.contains("sigsegv")
                || ProcessFailureDiagnostics.resourceFailure(diagnostics) != null) {
            return null;
        }
        String hisat = PipelineHisat2Mode.threadFailure(diagnostics, task.plannedThreadCount());
        if (hisat != null) {
            return hisat;
        }
        // Returns the first matching diagnostic line with its original casing.
        for (String line : diagnostics) {
            if (THREAD_FAILURE_PATTERN.matcher(line).find()) {
                return line;
            }
        }
        // The fallback needs both phrases somewhere in the joined text and returns a fixed
        // normalized message.
        return text.contains("std::system_error")
                && text.contains("resource temporarily unavailable")
                ? "std::system_error: Resource temporarily unavailable" : null;
    }

    public static final class MinimumThreadsReached extends IOException {
        MinimumThreadsReached(String tool) {
            super(tool + " could not create a worker even with one thread. "
                    + "Automatic retry stopped.");
        }
    }

    public static final class PersistenceFailed extends IOException {
        public PersistenceFailed(String tool, Throwable cause) {
            super("Cannot establish or save " + tool + " thread settings; "
                    + "automatic retry stopped.", cause);
        }
    }
}
