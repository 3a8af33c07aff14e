/*
 * Gzip-compresses each source file into the destination at the same index on a worker thread from
 * newTaskExecutor, publishing start, percentage and finish messages. It returns a map of the
 * sample name and the paths. Paths are validated inside the worker when call runs, and once they
 * pass the destinations count as owned, so cleanup deletes them after cancelling the worker.
 * Cancellation is checked between buffer reads.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;

public class GzipTask extends PreAlignmentTask {
    private static final Logger logger = Logger.getLogger(GzipTask.class.getName());
    /**
     * One MiB, used for both stream buffers and for the read array.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;
    /**
     * 5 × 1024 × 1024 × 100 bytes, which is 524,288,000 bytes or 500 MiB.
     */
    private static final long PROGRESS_INTERVAL = 5 * 1024 * 1024 * 100L;

    private final List<Path> sources;
    private final List<Path> destinations;
    /**
     * Set by call and cancelled with interruption in cleanup.
     */
    private Future future;
    /**
     * Volatile so that a cleanup on another thread sees whether the worker passed its checks.
     */
    private volatile boolean destinationsOwned;

    public GzipTask(String sampleName, List<Path> sources, List<Path> destinations) {
        super(sampleName);

        Validate.notEmpty(sampleName, "sampleName is null or empty.");
        Validate.notNull(sources, "sources is null.");
        Validate.notNull(destinations, "destinations is null.");

        this.sources = sources;
        this.destinations = destinations;
    }

    @Override
    public Map call() throws InterruptedException, ExecutionException {
        ExecutorService executor = newTaskExecutor();
        future = executor.submit(() -> {
            // There is no limit on how many sources are given, only that each one has a matching
            // destination.
            Validate.validState(CollectionUtils.isNotEmpty(sources), "sources is empty.");
            Validate.validState(sources.stream().allMatch(Objects::nonNull), "sources contains null elements: %s",
                    sources);
            Validate.validState(sources.stream()
                    .allMatch(t -> Files.exists(t) && Files.isRegularFile(t) && Files.isReadable(t)),
                    "sources contains non-existing, non-file or non-readable elements: %s", sources);
            Validate.validState(CollectionUtils.isNotEmpty(destinations), "destinations is empty.");
            Validate.validState(destinations.stream().allMatch(Objects::nonNull),
                    "destinations contains null elements: %s", destinations);
            Validate.validState(sources.size() == destinations.size(),
                    "size of destinations differs to the size of sources: sources=%d, destinations=%d", sources.size(),
                    destinations.size());
            Validate.validState(destinations.stream().allMatch(e -> Files.notExists(e)),
                    "destinations contains existing elements: %s", destinations);
            Validate.validState(destinations.stream().allMatch(e -> Files.exists(e.getParent())),
                    "destinations contains non-existing parent elements: %s", destinations);
            // Set before any destination is created, so a failure partway through still lets
            // cleanup remove partial archives.
            destinationsOwned = true;

            notifyTitlePublished(String.format("Sample: %s", sampleName));

            for (int i = 0; i < sources.size(); i++) {
                Path source = sources.get(i);
                Path destination = destinations.get(i);

                // Both streams are closed at the end of each pair, which writes the gzip trailer
                // for that destination.
                try (BufferedInputStream bis = new BufferedInputStream(Files.newInputStream(source), BUFFER_SIZE);
                        GZIPOutputStream gzos = new GZIPOutputStream(Files.newOutputStream(destination), BUFFER_SIZE)) {
                    // The size is read before copying starts and is the denominator for the
                    // percentages.
                    long totalByte = Files.size(source);
                    long currentByte = 0;
                    int lastratio = 0;

                    notifyPublished(String.format("Started archiving %s into %s.", source.toString(),
                            destination.toString()));
                    byte[] bytes = new byte[BUFFER_SIZE];
                    int readLen;
                    while (-1 != (readLen = bis.read(bytes))) {
                        // Checked once per read, so cancellation takes effect within about one
                        // buffer. The InterruptedException leaves the worker and reaches call as
                        // an ExecutionException from future.get.
                        if (cancellationRequested())
                            throw new InterruptedException("Cancelled.");

                        gzos.write(bytes, 0, readLen);
                        currentByte += readLen;

                        // Report progress each time the processed size reaches a multiple of the interval
                        if (currentByte % PROGRESS_INTERVAL == 0) {
                            // For example, a 1,048,576,000-byte file read in full 1 MiB chunks
                            // reaches 524,288,000 bytes after 500 reads and reports 50%, then
                            // reports 100% at the end.
                            lastratio = Math.round((currentByte * 100f) / totalByte);
                            notifyPublished(String.format("%d%% processed.", lastratio));
                        }
                    }
                    gzos.flush();

                    // Skips a repeated line when the last interval already reported 100%;
                    // otherwise every file ends with a 100% message.
                    if (lastratio != 100)
                        notifyPublished("100% processed.");

                    notifyPublished(String.format("Finished archiving %s into %s.", source.toString(),
                            destination.toString()));
                } catch (IOException e) {
                    // An I/O failure names the source and ends the whole task; destinations
                    // already written stay in place until cleanup.
                    throw new RuntimeException(String.format("Cannot archive %s.", source), e);
                }
            }
            notifyPublished("");

            Map<String, Object> result = new HashMap<>();
            result.put("class", this.getClass());
            result.put("sampleName", sampleName);
            result.put("sources", sources);
            result.put("destinations", destinations);
            return result;
        });

        try {
            // Blocks until the worker finishes; failures inside it arrive wrapped in
            // ExecutionException, and the executor is shut down in every case.
            return (Map) future.get();
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void cleanup() {
        if (future != null) {
            // Interrupts a running worker; clearing the field means a second cleanup does not
            // cancel again.
            future.cancel(true);
            future = null;
        }

        if (!destinationsOwned)
            return;

        // Deletes every destination once the checks have passed, including partial archives, so
        // the not-exists check passes on the next run.
        for (Path path : destinations) {
            try {
                Files.deleteIfExists(path);
            } catch (IOException e) {
                // A failure is only logged, so the remaining destinations are still tried.
                logger.log(Level.WARNING, String.format("Failed to delete %s.", path), e);
            }
        }
    }
}
