/*
 * Writes a four-column table model as a tab-separated file with one header line. The write runs on
 * a task executor, and call blocks until it ends. Checks on the model and destination run on that
 * executor thread, so their failures arrive as ExecutionException. On success call returns a map
 * holding the model, headers and destination. cleanup cancels the write and deletes the file only
 * if this task created it.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class WriteProcessResultTask extends PublishableTask {
    private final static Logger logger = Logger.getLogger(WriteProcessResultTask.class.getName());
    private final TableModel model;
    private final List<String> headers;
    private final Path destination;
    /**
     * Kept so cleanup can cancel a running write. cleanup then sets it to null.
     */
    private Future future;
    /**
     * Set once the file is opened, so cleanup deletes only a file this task created. Volatile
     * because the executor thread sets it.
     */
    private volatile boolean created;

    public WriteProcessResultTask(TableModel model, List<String> headers, Path destination) {
        Validate.notNull(model, "model is null.");
        // headers must not be empty, but its size is not checked against the four columns.
        Validate.notEmpty(headers, "headers is null or empty");
        Validate.notNull(destination, "destination is null");

        this.model = model;
        this.destination = destination;
        this.headers = headers;
    }

    @Override
    public Map call() throws InterruptedException, ExecutionException {
        ExecutorService executor = newTaskExecutor();
        future = executor.submit(() -> {
            Validate.validState(model.getColumnCount() == 4, "model must have 4 columns. but actually %d",
                    model.getColumnCount());
            // Refusing an existing file keeps an earlier result from being overwritten. created
            // also stays false, so cleanup will not delete that file.
            Validate.validState(Files.notExists(destination), "destination already exists: %s", destination);
            Validate.validState(Files.exists(destination.getParent()),
                    "The parent of destination doesn't exist: %s", destination.getParent());

            notifyTitlePublished("Writing Table of Result");

            try (BufferedWriter writer = Files.newBufferedWriter(destination)) {
                created = true;
                notifyPublished(String.format("Started writing %s.", destination));
                writer.write(StringUtils.join(headers, "\t"));
                writer.newLine();
                for (int n = 0; n < model.getRowCount(); n++) {
                    // Checked once per row. An InterruptedException thrown inside the Callable
                    // makes future.get throw ExecutionException.
                    if (cancellationRequested()) throw new InterruptedException("Cancelled");
                    final int it = n;
                    // Joins columns 0 to 3 of the row with tabs using toString, so cells A, 1,
                    // 2.5, x give A\t1\t2.5\tx. A null cell throws NullPointerException.
                    writer.write(IntStream.of(0, 1, 2, 3)
                            .mapToObj(i -> model.getValueAt(it, i).toString())
                            .collect(Collectors.joining("\t")));
                    writer.newLine();
                }
                notifyPublished(String.format("Finished writing %s.", destination));
            } catch (IOException e) {
                // The IOException is wrapped unchecked. The partial file stays until cleanup runs.
                throw new RuntimeException(String.format("Cannot write into %s.", destination), e);
            }

            Map entity = new HashMap();
            entity.put("model", model);
            entity.put("headers", headers);
            entity.put("destination", destination);
            return entity;
        });
        try {
            // Blocks until the write ends. Any failure inside comes back as ExecutionException
            // with the original exception as cause.
            return (Map) future.get();
        } finally {
            // Calling shutdown in finally frees the executor's thread even when get throws.
            executor.shutdown();
        }
    }

    @Override
    public void cleanup() {
        // cancel(true) interrupts a write still in progress, and the row loop's cancellation check
        // then stops it.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        try {
            // deleteIfExists accepts a file that is already gone. A delete failure is only logged.
            if (created) Files.deleteIfExists(destination);
        } catch (IOException e) {
            logger.log(Level.WARNING, String.format("Failed to delete %s.", destination), e);
        }
    }
}
