/*
 * Deletes a fixed set of paths on a worker thread taken from newTaskExecutor, publishing a message
 * before and after each one, and returns a map naming the class and the paths. call blocks until
 * that work ends, and cleanup cancels it with interruption.
 */
package jp.elvera.framework.rnaseq.task;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;

public class DeleteFileTask extends PublishableTask {
    private final Path[] files;
    private Future future;

    public DeleteFileTask(Path... files) {
        // Rejects a null or zero-length array, so call always has at least one path.
        Validate.notEmpty(files, "files is null or empty.");

        this.files = files;
    }

    @Override
    public Map call() throws InterruptedException, ExecutionException {
        ExecutorService executor = newTaskExecutor();
        future = executor.submit(() -> {
            for (Path path : files) {
                notifyPublished(String.format("Started deleting %s.", path));
                // Commons IO deleteQuietly never throws, so a missing or undeletable path does not
                // stop the loop.
                FileUtils.deleteQuietly(path.toFile());
                notifyPublished(String.format("Finished deleting %s.", path));
            }

            Map<String, Object> result = new HashMap<>();
            result.put("class", this.getClass());
            result.put("files", files);
            return result;
        });

        try {
            // Blocks on the result; a failure in the worker surfaces as ExecutionException, and
            // the executor is shut down either way.
            return (Map) future.get();
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void cleanup() {
        if (future != null) {
            // Interrupts a worker that is still running; clearing the field makes a repeated
            // cleanup call do nothing.
            future.cancel(true);
            future = null;
        }
    }
}
