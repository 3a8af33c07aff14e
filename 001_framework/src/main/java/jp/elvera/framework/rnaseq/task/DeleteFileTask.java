/*
 * Deletes a fixed set of files on a single-thread executor while the calling thread waits on the
 * future, publishing a message before and after each file. cleanup cancels that future with
 * interruption.
 */
package jp.elvera.framework.rnaseq.task;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;

public class DeleteFileTask extends PublishableTask {

    private final Path[] files;
    private Future future;

    public DeleteFileTask(final Path... files) {
        // Rejects a null or zero-length array at construction, so call always has at least one
        // path.
        Validate.notEmpty(files, "files is null or empty.");

        this.files = files;
    }

    @Override
    public Map call() throws InterruptedException, ExecutionException {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        future = service.submit(() -> {
            for (final var file : files) {
                notifyPublished(String.format("Started deleting %s.", file));
                // deleteQuietly swallows failures, so a file that cannot be removed still gets the
                // finished message.
                FileUtils.deleteQuietly(file.toFile());
                notifyPublished(String.format("Finished deleting %s.", file));
            }

            final var result = new HashMap<>();
            result.put("class", getClass());
            result.put("files", files);

            return result;
        });

        try {
            return (Map) future.get();
        } finally {
            service.shutdown();
        }
    }

    @Override
    public void cleanup() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }
}
