/*
 * Runs the external fastp program to trim and filter one sample's one or two read files. Its
 * stderr is streamed into published messages and a diagnostics buffer, and the read totals are
 * then taken from fastp's JSON report into a result map. Input and output paths are checked each
 * time call runs, and only once they pass does the task own the outputs, which lets cleanup delete
 * them. The thread count given to fastp comes from plannedThreadCount, which
 * setThreadsForNextAttempt can override before a later call. Any throwable escaping call is
 * rethrown as is through sneakyThrow.
 */
package jp.elvera.framework.rnaseq.task;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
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

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.external.FastpProcessBuilder;
import jp.elvera.framework.rnaseq.external.IPipelineProcessBuilder;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;

public class FastpTask extends PreAlignmentTask implements ThreadedPipelineTask {
    public static final String DEFAULT_FASTP_OPTIONS = "--compression=9 --verbose --detect_adapter_for_pe --trim_poly_g --cut_front --cut_tail --cut_mean_quality=20 --unqualified_percent_limit=20 --length_required=30";

    private static final Logger logger = Logger.getLogger(FastpTask.class.getName());

    private final Path executable;
    private final String options;
    private final List<Path> sources;
    private final List<Path> destinations;
    private final Path jsonReport;
    private final Path htmlReport;
    private final boolean parallel;
    /**
     * Collects fastp's stderr lines for the current call; it is cleared when call starts and read
     * by failureDiagnostics.
     */
    private final ProcessFailureDiagnostics diagnostics = new ProcessFailureDiagnostics();
    /**
     * Zero until setThreadsForNextAttempt stores a positive override.
     */
    private int threadCount;
    /**
     * Volatile so that a cleanup on another thread sees what call set. It becomes true only after
     * call's path checks pass, which keeps cleanup from deleting files that existed beforehand.
     */
    private volatile boolean outputsOwned;

    @Override
    public int plannedThreadCount() {
        int coreCount = IPipelineProcessBuilder.getCoreCount();
        // An override wins. Otherwise a parallel task leaves one core free when at least three
        // exist, so 8 cores give 7, while 2 cores or a non-parallel task give 1.
        return threadCount > 0 ? threadCount : (parallel && coreCount >= 3) ? coreCount - 1 : 1;
    }

    @Override
    public void setThreadsForNextAttempt(int threadCount) {
        // A stored value is always at least 1, so plannedThreadCount uses it instead of its
        // default.
        if (threadCount < 1) {
            throw new IllegalArgumentException("Thread count must be positive");
        }
        this.threadCount = threadCount;
    }

    @Override
    public List<String> failureDiagnostics() {
        return diagnostics.snapshot();
    }

    public FastpTask(String sampleName, Path executable, String options, List<Path> sources, List<Path> destinations,
            Path json, Path html, boolean parallel) {
        super(sampleName);

        Validate.notNull(executable, "executable is null");
        // The executable must pass PathUtils.isValidExecutableFile here; the file system checks on
        // inputs and outputs wait until call.
        Validate.isTrue(PathUtils.isValidExecutableFile(executable.toString()), "executable is not executable: %s",
                executable);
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
        this.jsonReport = json;
        this.htmlReport = html;
        this.parallel = parallel;
    }

    @Override
    public Map call() {
        try {
        // Cleared first so the diagnostics hold only this attempt's output.
        diagnostics.clear();
        // These checks run at call time and see the file system as it is when fastp starts. They
        // require one or two readable regular source files, one destination per source, and no
        // destination or report file already present, each inside an existing directory.
        Validate.validState(CollectionUtils.isNotEmpty(sources), "sources is empty.");
        Validate.validState(sources.stream().allMatch(Objects::nonNull), "sources contains null elements: %s", sources);
        Validate.validState(sources.stream().allMatch(t -> Files.exists(t) && Files.isRegularFile(t) && Files.isReadable(t)),
                "sources contains non-existing, non-file or non-readable elements: %s", sources);
        Validate.validState(sources.size() <= 2, "sources must contain 1 or 2 elements, but actual is %d.", sources.size());
        Validate.validState(CollectionUtils.isNotEmpty(destinations), "destinations is empty.");
        Validate.validState(destinations.stream().allMatch(Objects::nonNull), "destinations contains null elements: %s",
                destinations);
        Validate.validState(sources.size() == destinations.size(),
                "size of destinations differs to the size of sources: sources=%d, destinations=%d", sources.size(),
                destinations.size());
        Validate.validState(destinations.stream().allMatch(e -> Files.notExists(e)),
                "destinations contains existing elements: %s", destinations);
        Validate.validState(destinations.stream().allMatch(e -> Files.exists(e.getParent())),
                "destinations contains non-existing parents: %s", destinations);
        Validate.validState(Files.notExists(jsonReport), "json already exists: %s", jsonReport);
        Validate.validState(Files.exists(jsonReport.getParent()), "The parent of json does not exist: %s",
                jsonReport.getParent());
        Validate.validState(Files.notExists(htmlReport), "html already exists: %s", htmlReport);
        Validate.validState(Files.exists(htmlReport.getParent()), "The parent of html does not exist: %s",
                htmlReport.getParent());
        // Set only after every check has passed, so a failed check leaves files that already
        // existed out of cleanup's reach.
        outputsOwned = true;

        notifyTitlePublished(String.format("Sample: %s", sampleName));
        notifyPublished(String.format("Started trimming and filtering %s.",
                destinations.stream().map(Path::toString).collect(Collectors.joining(" and "))));

        long readsBeforeFiltering;
        long readsAfterFiltering;

        // The joined command is kept for the ProcessFailedException message.
        ProcessBuilder builder = createBuilder();
        String command = String.join(" ", builder.command());

        process = startLogged(builder);
        // Only stderr is read here; each line goes to diagnostics and to the published log before
        // the fatal-line test runs.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            String line;
            while ((line = br.readLine()) != null) {
                diagnostics.add(line);
                notifyPublished(line);

                // With managed resources attached, an "ERROR:" line or the background-failure
                // marker stops reading at once instead of waiting for fastp to exit.
                if (managedResourcesAttached() && (line.startsWith("ERROR:")
                        || line.equals(MacProcessGroup.BACKGROUND_FAILURE))) {
                    throw new IOException("fastp reported a fatal error; background shutdown is required");
                }
            }
        } catch (IOException e) {
            // Both that stop and real read errors become a RuntimeException whose message comes
            // from diagnostics.readFailure.
            throw new RuntimeException(diagnostics.readFailure("fastp", e));
        }
        process.waitFor();

        int processExitCode = process.exitValue();
        notifyPublished("Process exit code: " + processExitCode);

        // A non-zero exit is reported together with the command and all captured stderr lines.
        if (processExitCode != 0) {
            throw new ProcessFailedException(processExitCode, command, diagnostics.snapshot());
        }
        // Cleared only after a clean exit, so cleanup does not try to destroy a finished process;
        // after a failure the field stays set.
        process = null;

        notifyPublished(String.format("Finished trimming and filtering %s.",
                destinations.stream().map(Path::toString).collect(Collectors.joining(" and "))), "");
        try (BufferedReader reader = Files.newBufferedReader(jsonReport)) {
            // The underscore naming policy maps JSON keys such as before_filtering and total_reads
            // onto the camel-case fields of FastpReport.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            FastpReport json = gson.fromJson(reader, FastpReport.class);

            readsBeforeFiltering = json.summary.beforeFiltering.totalReads;
            readsAfterFiltering = json.summary.afterFiltering.totalReads;
        } catch (IOException e) {
            // Output that fastp produced but whose report cannot be read counts as a failure of
            // the task.
            logger.log(Level.WARNING, String.format("Failed to read %s.", jsonReport), e);
            throw new RuntimeException(String.format("Cannot read %s.", jsonReport), e);
        }

        Map<String, Object> result = new HashMap<>();
        result.put("class", this.getClass());
        result.put("executable", executable);
        result.put("sampleName", sampleName);
        result.put("sources", sources);
        result.put("destinations", destinations);
        result.put("options", options);
        result.put("parallel", parallel);
        result.put("readsBeforeFiltering", readsBeforeFiltering);
        result.put("readsAfterFiltering", readsAfterFiltering);
        result.put("report", htmlReport);
        return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected ProcessBuilder createBuilder() {
        ProcessBuilder builder = new FastpProcessBuilder(executable, sources, destinations, jsonReport, htmlReport, options, parallel).createBuilder();
        // Relies on the builder's command containing --thread followed by a value slot. That value
        // is replaced with plannedThreadCount, so on an 8-core parallel run without an override it
        // becomes 7.
        builder.command().set(builder.command().indexOf("--thread") + 1, Integer.toString(plannedThreadCount()));
        return builder;
    }

    @Override
    public void cleanup() {
        // Stops a fastp process that is still running after a failure or cancellation.
        if (process != null && process.isAlive()) {
            process.destroy();
        }
        // Without ownership the paths may belong to an earlier run, so nothing is deleted.
        if (!outputsOwned) {
            return;
        }

        List<Path> targets = new ArrayList<>(destinations);
        targets.add(jsonReport);
        targets.add(htmlReport);
        // Deletion errors are logged and skipped, so one file that cannot be removed does not keep
        // the others.
        for (Path path : targets) {
            try {
                Files.deleteIfExists(path);
            } catch (IOException e) {
                logger.log(Level.WARNING, String.format("Failed to delete %s.", path), e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
