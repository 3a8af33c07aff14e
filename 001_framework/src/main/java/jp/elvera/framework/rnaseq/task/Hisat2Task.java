/*
 * Runs the external hisat2 aligner on one or two input files against an index, publishes its
 * stderr lines, then reads the overall alignment rate from the summary file it wrote. call
 * validates inputs and outputs, derives the index prefix from the index file name, starts
 * Hisat2ProcessBuilder and fails on a non-zero exit. cleanup stops a live process with its direct
 * children and, after validation has passed, deletes the outputs.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jp.elvera.framework.rnaseq.external.Hisat2ProcessBuilder;

import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;

public class Hisat2Task extends AlignmentTask {

    private static final Logger logger = Logger.getLogger(Hisat2Task.class.getName());
    /**
     * Captures the number before the percent sign, e.g. "95.32" from "Overall alignment rate:
     * 95.32%".
     */
    private static final Pattern alignmentRatePattern = Pattern.compile(".*Overall alignment rate: (.+)%.*");

    private final Path executable;
    private final Path indexFilePath;
    private final List<Path> sources;
    private final Path destination;
    private final Path summary;
    private final boolean parallel;
    /**
     * Set once call has found the destination and summary absent; volatile so that cleanup on
     * another thread sees it.
     */
    private volatile boolean outputsOwned;

    public Hisat2Task(
            final String sampleName,
            final Path executable,
            final Path indexFilePath,
            final List<Path> sources,
            final Path destination,
            final Path summary,
            final boolean parallel) {
        super(sampleName);

        Validate.notNull(executable, "executable is null");
        Validate.isTrue(Files.isExecutable(executable), "executable is not executable: %s", executable);
        Validate.notNull(indexFilePath, "indexFilePath is null");
        // The index path must name one readable regular file, whose numbered suffix call later
        // strips.
        Validate.isTrue(Files.isRegularFile(indexFilePath), "indexFilePath is not a file: %s", indexFilePath);
        Validate.isTrue(Files.isReadable(indexFilePath), "indexFilePath is not readable: %s", indexFilePath);
        Validate.notEmpty(sampleName, "sampleName is null or empty.");
        Validate.notNull(sources, "sources is null.");
        Validate.notNull(destination, "destination is null.");
        Validate.notNull(summary, "summary is null.");

        this.executable = executable;
        this.indexFilePath = indexFilePath;
        this.sources = sources;
        this.destination = destination;
        this.summary = summary;
        this.parallel = parallel;
    }

    @Override
    @SneakyThrows
    public Map call() {
        Validate.validState(CollectionUtils.isNotEmpty(sources), "sources is empty.");
        Validate.validState(sources.stream().allMatch(Objects::nonNull), "sources contains null elements: %s", sources);
        // One or two inputs are accepted, each a readable regular file; the size rule is checked
        // before the file system is touched.
        Validate.validState(sources.size() <= 2, "sources must contain 1 or 2 elements, but actual is %d.", sources.size());
        Validate.validState(
                sources.stream().allMatch(element -> Files.exists(element) && Files.isRegularFile(element) && Files.isReadable(element)),
                "sources contains non-existing, non-file or non-readable elements: %s", sources);

        // Neither output may exist yet, while both parent directories must. Any failure throws
        // IllegalStateException before outputsOwned is set.
        Validate.validState(Files.notExists(destination), "destination already exists: %s", destination);
        Validate.validState(Files.exists(destination.getParent()), "The parent of destination doesn't exist: %s", destination.getParent());
        Validate.validState(Files.notExists(summary), "summary already exists: %s", summary);
        Validate.validState(Files.exists(summary.getParent()), "The summary of destination doesn't exist: %s", summary.getParent());
        outputsOwned = true;

        // The index argument is the index file's directory plus its stripped name, e.g.
        // /idx/genome.1.ht2 becomes /idx/genome.
        final var index = Paths.get(indexFilePath.getParent().toString(), getIndexBasename(indexFilePath));
        notifyTitlePublished(String.format("Sample: %s", sampleName));

        notifyPublished(String.format(
                "Started mapping %s into genome.",
                (Object) sources.stream().map(Path::toString).collect(Collectors.joining(" and "))));

        final var builder = new Hisat2ProcessBuilder(executable, index, sources, destination, summary, parallel);
        process = builder.start();
        final var command = String.join(" ", builder.getCommand());
        notifyPublished(String.format("Command: %s", command));

        // Stderr is published line by line until the process closes it, and only then does call
        // wait for the exit.
        try (final var reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            reader.lines().forEach(line -> notifyPublished(line));
        } catch (IOException e) {
            throw new RuntimeException("Cannot read error stream of the process.", e);
        }

        process.waitFor();

        final var exitValue = process.exitValue();
        if (exitValue != 0) {
            throw new ProcessFailedException(exitValue, command);
        }

        // Cleared after a zero exit so that a later cleanup does not try to destroy a finished
        // process.
        process = null;

        notifyPublished(
                String.format(
                        "Finished mapping %s into genome.",
                        (Object) sources.stream().map(Path::toString).collect(Collectors.joining(" and "))),
                "");

        final var result = new HashMap<>();
        result.put("class", getClass());
        result.put("executable", executable);
        result.put("index", index);
        result.put("sources", sources);
        result.put("destination", destination);
        result.put("parallel", parallel);
        // The rate is parsed only after the process has exited; a summary without the rate line
        // yields NaN.
        result.put("alignmentRate", parseAlignmentRate(summary));
        result.put("summary", summary);

        return result;
    }

    @Override
    public void cleanup() {
        if ((process != null) && process.isAlive()) {
            // Destroys direct child processes before the process itself; children() lists direct
            // children only, so deeper descendants are not signalled.
            process.children().forEach(ProcessHandle::destroy);
            process.destroy();
        }

        if (!outputsOwned) {
            return;
        }

        // Deletes the destination and the summary, logging each failure and continuing.
        for (final var item : List.of(destination, summary)) {
            try {
                Files.deleteIfExists(item);
            } catch (IOException e) {
                logger.log(Level.WARNING, String.format("Failed to delete %s.", item), e);
            }
        }
    }

    /**
     * Strips a trailing .N.ht2 with N from 1 to 8, so genome.3.ht2 gives genome; a name without
     * that suffix is returned unchanged.
     */
    public static String getIndexBasename(final Path indexFilePath) {
        return indexFilePath.getFileName().toString().replaceAll("\\.[1-8]\\.ht2$", "");
    }

    private float parseAlignmentRate(final Path summary) {
        List<String> lines;
        // Reads all lines, then returns the first match divided by 100, e.g. 95.32 becomes 0.9532.
        // A non-numeric capture makes parseFloat throw NumberFormatException.
        try (final var reader = Files.newBufferedReader(summary)) {
            lines = reader.lines().collect(Collectors.toList());

            for (final var line : lines) {
                final var matcher = alignmentRatePattern.matcher(line);
                if (!matcher.find()) {
                    continue;
                }

                return Float.parseFloat(matcher.group(1)) / 100.0f;
            }
        } catch (IOException e) {
            // Read errors are logged and rethrown unchecked, which fails call even though the
            // process itself succeeded.
            logger.log(Level.WARNING, String.format("Failed to read %s.", summary), e);
            throw new RuntimeException(String.format("Cannot read %s.", summary), e);
        }

        // Reached only when no line matches.
        return Float.NaN;
    }
}
