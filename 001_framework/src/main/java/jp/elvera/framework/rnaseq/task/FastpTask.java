/*
 * Runs the external fastp program on one or two input files, publishes its stderr lines, then
 * reads the JSON report it wrote to return read counts before and after filtering. The constructor
 * checks only null arguments and the executable. call checks the file system state, starts the
 * process through FastpProcessBuilder, waits for it and fails on a non-zero exit. cleanup destroys
 * a still-running process and, once call has passed its checks, deletes every output path.
 */
package jp.elvera.framework.rnaseq.task;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jp.elvera.framework.rnaseq.external.FastpProcessBuilder;

import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;

public class FastpTask extends PreAlignmentTask {

    /**
     * Space-separated fastp flags; each piece but the last ends in a space, so the concatenation
     * forms one command-line string.
     */
    public static final String DEFAULT_FASTP_OPTIONS =
            "--compression=9 " +
                    "--verbose " +
                    "--detect_adapter_for_pe " +
                    "--trim_poly_g " +
                    "--cut_front " +
                    "--cut_tail " +
                    "--cut_mean_quality=20 " +
                    "--unqualified_percent_limit=20 " +
                    "--length_required=30";
    private static final Logger logger = Logger.getLogger(FastpTask.class.getName());

    private final Path executable;
    private final String options;
    private final List<Path> sources;
    private final List<Path> destinations;
    private final Path json;
    private final Path html;
    private final boolean parallel;
    /**
     * Set only after call has confirmed that none of the outputs existed; volatile so that cleanup
     * on another thread sees the value call wrote.
     */
    private volatile boolean outputsOwned;

    public FastpTask(
            final String sampleName,
            final Path executable,
            final String options,
            final List<Path> sources,
            final List<Path> destinations,
            final Path json,
            final Path html,
            final boolean parallel) {
        super(sampleName);

        Validate.notNull(executable, "executable is null");
        // Only null checks and the executable check run at construction; list contents and file
        // existence are checked in call, when the task runs.
        Validate.isTrue(Files.isExecutable(executable), "executable is not executable: %s", executable);
        Validate.notNull(options, "options is null");
        Validate.notEmpty(sampleName, "sampleName is null or empty.");
        Validate.notNull(sources, "sources is null.");
        Validate.notNull(destinations, "destinations is null.");
        Validate.notNull(json, "json is null.");
        Validate.notNull(html, "html is null.");

        this.executable = executable;
        this.options = options;
        this.sources = sources;
        this.destinations = destinations;
        this.json = json;
        this.html = html;
        this.parallel = parallel;
    }

    @Override
    @SneakyThrows
    public Map call() {
        // Sources must be one or two non-null, readable regular files. Destinations must match
        // them one to one, must not exist yet and must have existing parent directories. Any
        // failure throws IllegalStateException before anything is started.
        Validate.validState(CollectionUtils.isNotEmpty(sources), "sources is empty.");
        Validate.validState(sources.stream().allMatch(Objects::nonNull), "sources contains null elements: %s", sources);
        Validate.validState(
                sources.stream().allMatch(element -> Files.exists(element) && Files.isRegularFile(element) && Files.isReadable(element)),
                "sources contains non-existing, non-file or non-readable elements: %s", sources);
        Validate.validState(sources.size() <= 2, "sources must contain 1 or 2 elements, but actual is %d.", sources.size());

        Validate.validState(CollectionUtils.isNotEmpty(destinations), "destinations is empty.");
        Validate.validState(destinations.stream().allMatch(Objects::nonNull), "destinations contains null elements: %s", destinations);
        Validate.validState(sources.size() == destinations.size(), "size of destinations differs to the size of sources: sources=%d, destinations=%d", sources.size(), destinations.size());
        Validate.validState(destinations.stream().allMatch(element -> Files.notExists(element)), "destinations contains existing elements: %s", destinations);
        Validate.validState(destinations.stream().allMatch(element -> Files.exists(element.getParent())), "destinations contains non-existing parents: %s", destinations);

        // The JSON and HTML reports follow the same rule: absent now, with the parent directory
        // present.
        Validate.validState(Files.notExists(json), "json already exists: %s", json);
        Validate.validState(Files.exists(json.getParent()), "The parent of json does not exist: %s", json.getParent());
        Validate.validState(Files.notExists(html), "html already exists: %s", html);
        Validate.validState(Files.exists(html.getParent()), "The parent of html does not exist: %s", html.getParent());
        // Setting the flag only here keeps cleanup from deleting files that already existed when a
        // check failed.
        outputsOwned = true;

        notifyTitlePublished(String.format("Sample: %s", sampleName));

        notifyPublished(String.format(
                "Started trimming and filtering %s.",
                (Object) destinations.stream().map(Path::toString).collect(Collectors.joining(" and "))));

        final var builder = new FastpProcessBuilder(executable, sources, destinations, json, html, options, parallel);
        process = builder.start();
        final var command = String.join(" ", builder.getCommand());
        notifyPublished(String.format("Command: %s", command));

        // Reads stderr line by line until the process closes it, publishing each line; only then
        // does waitFor run.
        try (final var reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            reader.lines().forEach(line -> notifyPublished(line));
        } catch (IOException e) {
            throw new RuntimeException("Cannot read error stream of the process.", e);
        }

        process.waitFor();

        final var exitValue = process.exitValue();
        // A non-zero exit aborts with the exit code and the joined command line, and the JSON is
        // not read in that case.
        if (exitValue != 0) {
            throw new ProcessFailedException(exitValue, command);
        }

        // Clearing the process after a clean exit stops cleanup from trying to destroy it.
        process = null;

        notifyPublished(
                String.format(
                        "Finished trimming and filtering %s.",
                        (Object) destinations.stream().map(Path::toString).collect(Collectors.joining(" and "))),
                "");

        long readsBeforeFiltering, readsAfterFiltering;
        // Gson maps snake_case JSON keys to the camelCase fields, e.g.
        // summary.before_filtering.total_reads to summary.beforeFiltering.totalReads.
        try (final var reader = Files.newBufferedReader(json)) {
            final var report = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create()
                    .fromJson(reader, FastpReport.class);

            readsBeforeFiltering = report.summary.beforeFiltering.totalReads;
            readsAfterFiltering = report.summary.afterFiltering.totalReads;
        } catch (IOException e) {
            logger.log(Level.WARNING, String.format("Failed to read %s.", json), e);
            throw new RuntimeException(String.format("Cannot read %s.", json), e);
        }

        // The result map records the inputs plus both read counts; the report entry holds the HTML
        // path, not the JSON one.
        final var result = new HashMap<>();
        result.put("class", getClass());
        result.put("executable", executable);
        result.put("sampleName", sampleName);
        result.put("sources", sources);
        result.put("destinations", destinations);
        result.put("options", options);
        result.put("parallel", parallel);
        result.put("readsBeforeFiltering", readsBeforeFiltering);
        result.put("readsAfterFiltering", readsAfterFiltering);
        result.put("report", html);

        return result;
    }

    @Override
    public void cleanup() {
        // Only a live process is destroyed; after a successful run, call has already cleared it.
        if ((process != null) && process.isAlive()) {
            process.destroy();
        }

        if (!outputsOwned) {
            return;
        }

        // Deletes the destinations, the JSON and the HTML. Each failure is logged and the
        // remaining paths are still tried, so cleanup does not throw on IO errors.
        final List<Path> itemsToDelete = new ArrayList<>(destinations);
        itemsToDelete.add(json);
        itemsToDelete.add(html);

        for (final var item : itemsToDelete) {
            try {
                Files.deleteIfExists(item);
            } catch (IOException e) {
                logger.log(Level.WARNING, String.format("Failed to delete %s.", item), e);
            }
        }
    }
}
