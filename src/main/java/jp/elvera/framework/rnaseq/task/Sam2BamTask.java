/*
 * Converts one sample's SAM file into a coordinate-sorted, indexed BAM and then deletes the SAM.
 * call first validates the paths. It then streams every record into an htsjdk writer, which sorts
 * them using a temporary directory beside the BAM, closes both files and removes the source.
 * Between records and between steps it checks for interruption. The executor is kept in a field so
 * cleanup can cancel the work and wait for the worker to stop. Only when destinationOwned is set
 * does cleanup then remove the BAM, its .bai file and the sort directory.
 */
package jp.elvera.framework.rnaseq.task;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.util.CloserUtil;
import htsjdk.samtools.util.Log;
import htsjdk.samtools.util.ProgressLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;

/**
 * samをbamに変換し、samを削除する
 */
public class Sam2BamTask extends AlignmentTask {
    private static final Logger logger = Logger.getLogger(Sam2BamTask.class.getName());
    private static final int PROGRESS_INTERVAL = 1000000;

    private final Path source;
    private final Path destination;

    private Future future;
    private ExecutorService executor;
    /**
     * Volatile because the worker thread sets it while cleanup reads it on another thread.
     */
    private volatile boolean destinationOwned;

    /**
     * コンストラクタ
     * @param sampleName サンプル名
     * @param source 変換前のSAMファイル
     * @param destination 変換後のBAMファイル
     * @throws IllegalArgumentException {@code sampleName} が {@code null} または空文字、{@code source} または {@code destination} が {@code null} の場合
     */
    public Sam2BamTask(String sampleName, Path source, Path destination) {
        super(sampleName);

        Validate.notEmpty(sampleName, "sampleName is null or empty.");
        Validate.notNull(source, "source is null.");
        Validate.notNull(destination, "destination is null.");

        this.source = source;
        this.destination = destination;
    }

    /**
     * SAMをBAMに変換し、SAMを削除する
     * @return {@code class}、{@code sampleName}、{@code source}、{@code destination}の各フィールドを含むMap
     * @throws InterruptedException 結果の待機中に割り込まれた場合
     * @throws ExecutionException タスクが例外を投げた場合
     */
    @Override
    public Map call() throws InterruptedException, ExecutionException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        this.executor = executor;
        // Stored in a field so cleanup can cancel it. The loop below polls the interrupt that the
        // cancel sends, to stop between records.
        future = executor.submit(() -> {
            // These checks run in the worker, so a failure reaches the caller as an
            // ExecutionException wrapping an IllegalStateException.
            Validate.validState(Files.exists(source), "source doesn't exist: %s", source);
            Validate.validState(Files.isRegularFile(source), "source is not a file: %s", source);
            Validate.validState(Files.isReadable(source), "source cannot be read: %s", source);

            // Refuses to overwrite an existing BAM; cleanup deletes destination only once this
            // task has got past these checks.
            Validate.validState(Files.notExists(destination), "destination already exists: %s", destination);
            Validate.validState(Files.exists(destination.getParent()), "The parent of destination doesn't exist: %s", destination.getParent());
            // Set before any file is opened, so a failure while opening the reader or the writer
            // still lets cleanup remove partial output.
            destinationOwned = true;

            notifyTitlePublished(String.format("Sample: %s", sampleName));

            SamReader reader = null;
            SAMFileWriter writer = null;
            try {
                notifyPublished(String.format("Started converting %s into %s.", source, destination));
                reader = SamReaderFactory
                        .makeDefault()
                        .setUseAsyncIo(false)
                        .open(source);
                // Marking the header coordinate-sorted, with presorted set to false below, makes
                // the writer sort the records itself, which a BAM index requires.
                reader.getFileHeader().setSortOrder(SAMFileHeader.SortOrder.coordinate);
                // Sorting spills temporary files into a directory of this BAM's own beside it;
                // cleanup removes it.
                writer = new SAMFileWriterFactory()
                        .setCompressionLevel(9)
                        .setCreateIndex(true)
                        .setTempDirectory(Files.createDirectories(sortDirectory()).toFile())
                        .setUseAsyncIo(true)
                        .makeBAMWriter(
                                reader.getFileHeader(),
                                false,
                                destination);

                // Records written out of the sort are counted by the writer's progress logger;
                // records read from the SAM are counted separately below.
                Log log = Log.getInstance(Sam2BamTask.class);
                writer.setProgressLogger(new ProgressLogger(log, PROGRESS_INTERVAL, "Wrote", "records from a sorting collection"));
                ProgressLogger progressLogger = new ProgressLogger(log, PROGRESS_INTERVAL, "Read");

                notifyPublished("Sorting SAM and converting to BAM.");
                // Each record is handed to the writer, which buffers it and spills to the sort
                // directory; the sorted BAM is produced only when the writer closes.
                for (SAMRecord samRecord : reader) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Cancelled");
                    }

                    writer.addAlignment(samRecord);

                    progressLogger.record(samRecord);
                }
                // Closing the writer merges the sorted records into the BAM and writes its index.
                // Setting both to null keeps the finally block from closing them a second time.
                CloserUtil.close(reader);
                reader = null;
                CloserUtil.close(writer);
                writer = null;
                // Runs only after the writer is closed; deleteIfExists succeeds on a directory
                // only when it is empty.
                Files.deleteIfExists(sortDirectory());
                notifyPublished(String.format("Finished converting %s into %s.", source, destination));

                // Rechecked after each step, so a cancel that arrives during closing or deletion
                // still ends the task with an exception instead of a result.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Cancelled");
                }

                notifyPublished(String.format("Started deleting %s.", source));
                // The source is removed only after the BAM is fully closed; Files.delete throws if
                // the file has already gone.
                Files.delete(source);
                notifyPublished(String.format("Finished deleting %s.", source), "");

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Cancelled");
                }

                Map result = new HashMap();
                result.put("class", getClass());
                result.put("sampleName", sampleName);
                result.put("source", source);
                result.put("destination", destination);

                return result;
            } catch (Exception e) {
                // Every failure, including the InterruptedException raised by a cancel, is wrapped
                // here, so the caller sees it as the cause of an ExecutionException.
                throw new RuntimeException(String.format("Cannot convert %s to %s.", source, destination), e);
            } finally {
                // Closes whichever of the two is still open after an early failure.
                CloserUtil.close(reader);
                CloserUtil.close(writer);
            }
        });

        try {
            return (Map) future.get();
        } finally {
            executor.shutdown();
        }
    }

    private Path sortDirectory() {
        // For destination out/a.bam the sort directory is out/a.bam.sort.
        return destination.resolveSibling(destination.getFileName() + ".sort");
    }

    /**
     * 作成されたファイルの削除と、{@code Future} のキャンセルを行う
     */
    @Override
    public void cleanup() {
        if (this.future != null) {
            // This interrupts the conversion and waits for it to stop before the files below
            // are deleted.
            this.future.cancel(true);

            this.future = null;
            executor.shutdown();
            try {
                // Long.MAX_VALUE nanoseconds in practice waits until the worker has stopped. If
                // this thread is interrupted instead, cleanup restores the flag and returns
                // without deleting anything.
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }

        // A task that never ran, or failed its own checks, leaves any existing destination alone.
        if (!destinationOwned) {
            return;
        }

        try {
            // The index name drops the extension, so for out/a.bam this list holds out/a.bam and
            // out/a.bai.
            List<Path> filesToDelete = List.of(
                    destination,
                    Paths.get(destination.getParent().toString(), String.format("%s.bai", FilenameUtils.getBaseName(destination.getFileName().toString())))
            );
            for (Path file :
                    filesToDelete) {
                Files.deleteIfExists(file);
            }

            // ソート時に作られた一時ファイルの削除
            if (Files.isDirectory(sortDirectory())) {
                // The listing is collected and its stream closed before any deletion, so entries
                // are not removed while the directory is still being read.
                List<Path> tempFiles;
                try (Stream<Path> listing = Files.list(sortDirectory())) {
                    tempFiles = listing.collect(Collectors.toList());
                }
                for (Path path : tempFiles) {
                    Files.deleteIfExists(path);
                }
                Files.deleteIfExists(sortDirectory());
            }
        } catch (IOException e) {
            // A failure is logged and stops the remaining deletions, but cleanup itself never
            // throws.
            logger.log(Level.WARNING, String.format("Failed to delete %s.", destination), e);
        }
    }
}
