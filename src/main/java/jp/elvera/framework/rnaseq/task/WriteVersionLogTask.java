/*
 * Writes a plain-text log to a new file: tool versions first, then the optional fastp options,
 * then the extra entries. Each entry is a name line, a value line and a blank line. The write runs
 * on a task executor while call blocks on it, so check and I/O failures reach the caller as
 * ExecutionException. cleanup cancels the write and removes the file only when this task created
 * it.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

public class WriteVersionLogTask extends PublishableTask {
    private final static Logger logger = Logger.getLogger(WriteVersionLogTask.class.getName());

    private final Map<String, String> versions;
    private final Path destination;
    /**
     * Optional. null leaves out the fastp section.
     */
    private final String fastpOptions;
    /**
     * Copied into a LinkedHashMap, which keeps the given order and ignores later changes by the
     * caller. A null map makes the copy throw NullPointerException.
     */
    private final Map<String, String> extraVersions;
    private Future future;
    private volatile boolean created;

    /**
     * Delegates with no fastp options and no extra entries.
     */
    public WriteVersionLogTask(Map<String, String> versions, Path destination) {
        this(versions, destination, null);
    }

    public WriteVersionLogTask(Map<String, String> versions, Path destination, String fastpOptions) {
        // Map.of() leaves the extra section empty.
        this(versions, destination, fastpOptions, Map.of());
    }

    public WriteVersionLogTask(Map<String, String> versions, Path destination, String fastpOptions, Map<String, String> extraVersions) {
        // versions may be empty here. Emptiness is rejected only when call runs.
        Validate.notNull(versions, "versions is null");
        Validate.notNull(destination, "destination is null");

        this.versions = versions;
        this.destination = destination;
        this.fastpOptions = fastpOptions;
        this.extraVersions = new LinkedHashMap<>(extraVersions);
    }

    @Override
    public Map call() throws InterruptedException, ExecutionException {
        ExecutorService executor = newTaskExecutor();
        future = executor.submit(() -> {
            Validate.validState(!versions.isEmpty(), "versions is empty");
            // Refusing an existing file keeps created false, so cleanup never removes a file this
            // task did not make.
            Validate.validState(Files.notExists(destination), "destination already exists: %s", destination);
            Validate.validState(Files.exists(destination.getParent()),
                    "The parent of destination doesn't exist: %s", destination.getParent());

            notifyTitlePublished("Writing Executable Versions");

            try (BufferedWriter writer = Files.newBufferedWriter(destination)) {
                // Set right after opening, so cleanup removes even a partially written file.
                created = true;
                notifyPublished(String.format("Started writing %s.", destination));
                // Follows the versions map's iteration order. An entry tool=abc writes the line
                // tool:, then abc, then a blank line.
                for (Map.Entry<String, String> entry : versions.entrySet()) {
                    // Checked before every entry. A cancel therefore leaves a partial file for
                    // cleanup to remove.
                    if (cancellationRequested()) throw new InterruptedException("Cancelled");
                    writer.write(String.format("%s:", entry.getKey()));
                    writer.newLine();
                    writer.write(entry.getValue());
                    writer.newLine();
                    writer.newLine();
                }
                // The fastp block sits between the version entries and the extra entries.
                if (fastpOptions != null) {
                    if (cancellationRequested()) throw new InterruptedException("Cancelled");
                    writer.write("fastp Options:");
                    writer.newLine();
                    writer.write(fastpOptions);
                    writer.newLine();
                    writer.newLine();
                }
                // Extra entries come last, in the order of the map passed to the constructor, with
                // the same three-line layout.
                for (Map.Entry<String, String> entry : extraVersions.entrySet()) {
                    if (cancellationRequested()) throw new InterruptedException("Cancelled");
                    writer.write(entry.getKey() + ":");
                    writer.newLine();
                    writer.write(entry.getValue());
                    writer.newLine();
                    writer.newLine();
                }
                notifyPublished(String.format("Finished writing %s.", destination));
            } catch (IOException e) {
                // The IOException is rethrown unchecked, with the destination in the message.
                throw new RuntimeException(String.format("Cannot write into %s.", destination), e);
            }

            // The result also carries this task's runtime class. fastpOptions and extraVersions
            // are not included.
            Map entity = new HashMap();
            entity.put("class", getClass());
            entity.put("versions", versions);
            entity.put("destination", destination);
            return entity;
        });
        try {
            // Blocks until the write finishes. Exceptions from the Callable come back wrapped in
            // ExecutionException.
            return (Map) future.get();
        } finally {
            // Calling shutdown in finally frees the executor whether get returns or throws.
            executor.shutdown();
        }
    }

    @Override
    public void cleanup() {
        // cancel(true) interrupts a write in progress, so its next cancellation check throws.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        try {
            // Only a file this task opened is removed. A delete failure is logged at WARNING and
            // not rethrown.
            if (created) Files.deleteIfExists(destination);
        } catch (IOException e) {
            logger.log(Level.WARNING, String.format("Failed to delete %s.", destination), e);
        }
    }
}
