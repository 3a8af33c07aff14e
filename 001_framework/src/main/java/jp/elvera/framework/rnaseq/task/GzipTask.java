/*
 * Gzip-compresses each source file into the destination at the same list index, running on a
 * single-thread executor while call blocks on the future. Validation runs inside the submitted
 * task, so a failed check reaches the caller as an ExecutionException wrapping
 * IllegalStateException. Progress is published as percentages. cleanup cancels the future with
 * interruption and, once validation has passed, deletes the destinations.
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
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;

public class GzipTask extends PreAlignmentTask {

    private static final Logger logger = Logger.getLogger(GzipTask.class.getName());
    /**
     * One MiB, used for the read array and for both stream buffers.
     */
    private static final int bufferSize = 1024 * 1024;
    /**
     * 500 MiB, i.e. 524,288,000 bytes, which still fits in int range before widening to long.
     */
    private static final long progressInterval = 500 * bufferSize;

    private final List<Path> sources;
    private final List<Path> destinations;
    private Future future;
    /**
     * Turned on only after every check passes, so cleanup never deletes a destination that existed
     * beforehand; volatile so that the thread calling cleanup sees it.
     */
    private volatile boolean destinationsOwned;

    public GzipTask(
            final String sampleName,
            final List<Path> sources,
            final List<Path> destinations) {
        super(sampleName);

        Validate.notEmpty(sampleName, "sampleName is null or empty.");
        Validate.notNull(sources, "sources is null.");
        Validate.notNull(destinations, "destinations is null.");

        this.sources = sources;
        this.destinations = destinations;
    }

    @Override
    public Map call() throws InterruptedException, ExecutionException {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        future = service.submit(() -> {
            Validate.validState(CollectionUtils.isNotEmpty(sources), "sources is empty.");
            Validate.validState(sources.stream().allMatch(Objects::nonNull), "sources contains null elements: %s", sources);
            Validate.validState(
                    sources.stream().allMatch(element -> Files.exists(element) && Files.isRegularFile(element) && Files.isReadable(element)),
                    "sources contains non-existing, non-file or non-readable elements: %s", sources);

            Validate.validState(CollectionUtils.isNotEmpty(destinations), "destinations is empty.");
            Validate.validState(destinations.stream().allMatch(Objects::nonNull), "destinations contains null elements: %s", destinations);
            // Sources and destinations are paired by index, so their sizes must match; unlike
            // FastpTask there is no limit of two.
            Validate.validState(sources.size() == destinations.size(), "size of destinations differs to the size of sources: sources=%d, destinations=%d", sources.size(), destinations.size());
            Validate.validState(destinations.stream().allMatch(element -> Files.notExists(element)), "destinations contains existing elements: %s", destinations);
            Validate.validState(destinations.stream().allMatch(element -> Files.exists(element.getParent())), "destinations contains non-existing parent elements: %s", destinations);
            destinationsOwned = true;

            notifyTitlePublished(String.format("Sample: %s", sampleName));

            for (int i = 0; i < sources.size(); i++) {
                final var source = sources.get(i);
                final var destination = destinations.get(i);
                // try-with-resources closes the gzip stream, which writes the gzip trailer, even
                // when compression stops on an error or interruption.
                try (final var input = new BufferedInputStream(Files.newInputStream(source), bufferSize);
                     final var output = new GZIPOutputStream(Files.newOutputStream(destination), bufferSize)) {
                    var processed = 0L; // Bytes.
                    var previousProgress = 0; // Percent.
                    final var total = Files.size(source); // Bytes.
                    notifyPublished(String.format("Started archiving %s into %s.", source.toString(), destination.toString()));
                    final var buffer = new byte[bufferSize];
                    int readSize;
                    while (-1 != (readSize = input.read(buffer))) {
                        // cancel(true) from cleanup interrupts this worker thread. The check runs
                        // once per buffer, so cancellation takes effect after at most one more
                        // read.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Cancelled.");
                        }

                        output.write(buffer, 0, readSize);

                        processed += readSize;
                        // Progress is reported each time the byte count lands on a multiple of 500
                        // MiB. For example, a 1,048,576,000-byte file read in full buffers reports
                        // 50% and then 100%.
                        if (processed % progressInterval == 0) {
                            previousProgress = Math.round(processed * 100.0f / total);
                            notifyPublished(String.format("%d%% processed.", previousProgress));
                        }
                    }

                    output.flush();

                    // Avoids printing 100% twice when the last interval report already reached it.
                    // An empty source never enters the loop and gets only this message.
                    if (previousProgress != 100) {
                        notifyPublished("100% processed.");
                    }
                    notifyPublished(String.format("Finished archiving %s into %s.", source.toString(), destination.toString()));
                } catch (IOException e) {
                    // IO errors are rethrown unchecked, naming the failing source, which ends the
                    // whole task at that file.
                    throw new RuntimeException(String.format("Cannot archive %s.", source), e);
                }
            }

            notifyPublished("");

            final var result = new HashMap<>();
            result.put("class", getClass());
            result.put("sampleName", sampleName);
            result.put("sources", sources);
            result.put("destinations", destinations);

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
        // Cancels the future and drops it, so a second cleanup call does not cancel again.
        if (future != null) {
            future.cancel(true);
            future = null;
        }

        if (!destinationsOwned) {
            return;
        }

        // Each deletion failure is logged, and the loop continues with the next destination.
        for (final var destination : destinations) {
            try {
                Files.deleteIfExists(destination);
            } catch (IOException e) {
                logger.log(Level.WARNING, String.format("Failed to delete %s.", destination), e);
            }
        }
    }
}
