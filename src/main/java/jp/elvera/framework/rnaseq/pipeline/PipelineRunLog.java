/*
 * Keeps the event log of one pipeline run. Each event becomes one JSON line carrying a sequence
 * number, time, run id and task fields; the line is appended to run.log, or to run.log.gz once
 * that exists, and is also handed to the run metadata object. Per-task records, keyed by object
 * identity, gather sample, paths, task id and attempt count, and snapshot adds heap, disk and
 * per-file size and mtime to them for each event. Before files are reused or deleted, input
 * fingerprints are checked and the state files of sibling run folders are read to decide ownership
 * and outstanding references. Public state-changing methods lock the instance, Attempt takes the
 * same lock, and the analysis lease is released when a terminal RUN_ event is emitted.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.SampleTask;
import lombok.SneakyThrows;

public final class PipelineRunLog {
    /**
     * Warnings about compression, lease release and persistence go through this logger rather than
     * into the run log.
     */
    private static final Logger logger = Logger.getLogger(PipelineRunLog.class.getName());
    /**
     * serializeNulls keeps keys with null values, such as a null exception message, as JSON null;
     * disableHtmlEscaping writes characters such as < and & literally in paths and tool output.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * Stored absolute and normalized so owns and the other prefix checks compare like with like;
     * its parent is used as the pipeline root that holds sibling runs.
     */
    private final Path runDirectory;
    private final PipelineRunMetadata metadata;
    /**
     * Identity keys mean two distinct task objects get separate records even if they compare
     * equal; each value is the mutable record that describe, plan, started and replaceInputs edit.
     */
    private final Map<PublishableTask, Map<String, Object>> descriptions = new IdentityHashMap<>();
    /**
     * Serialized lines not yet written to the log file; it grows while the run directory is absent
     * and is cleared after every write attempt, successful or not.
     */
    private final List<String> pendingLines = new ArrayList<>();
    /**
     * Workspace inventory taken at CLEANUP_STARTED and reported again at CLEANUP_RETURNED, so the
     * second event shows which of the same files still exist.
     */
    private final Map<PublishableTask, List<Path>> cleanupCandidates = new IdentityHashMap<>();
    private final Map<PublishableTask, PipelineTaskWorkspace> workspaces = new IdentityHashMap<>();
    /**
     * Incremented for every emitted line, including lines that are only buffered.
     */
    private long sequence;
    /**
     * Ensures only the first failure to write the log file is reported through the logger.
     */
    private boolean persistFailureLogged;
    /**
     * Shared across plan calls, so task ids keep rising instead of restarting at one.
     */
    private int taskCounter;
    /**
     * Null whenever no lease is held.
     */
    private PipelineFolderLease analysisLease;
    /**
     * Set from the details of the RUN_STARTED event; configuration() needs that event to have been
     * emitted first.
     */
    private JsonObject configuration;
    private final Map<PublishableTask, List<JsonObject>> expectedInputs = new IdentityHashMap<>();
    /**
     * Last known fingerprint per path, filled from resume and validation events and from full
     * checksum checks; it lets verifyExpectedInputs skip rehashing unchanged files.
     */
    private final Map<Path, JsonObject> inputStates = new LinkedHashMap<>();
    /**
     * Outputs and fingerprints a task produced, kept until forgetGenerated removes them.
     */
    private final Map<PublishableTask, PipelineRunLog.GeneratedOutputs> generatedOutputs = new IdentityHashMap<>();

    /**
     * Idempotent: while a lease is held, further calls do nothing. The lease is taken on the
     * pipeline root, the run directory's parent.
     */
    public synchronized void acquireAnalysisLease() throws IOException {
        if (analysisLease == null) analysisLease = PipelineFolderLease.acquire(runDirectory.getParent(), false);
    }

    /**
     * Clearing the field lets a later acquireAnalysisLease take a fresh lease; emit calls this on
     * terminal run events.
     */
    public synchronized void releaseAnalysisLease() throws IOException {
        if (analysisLease != null) {
            analysisLease.close();
            analysisLease = null;
        }
    }

    /**
     * The metadata object is built on the same normalized directory the log writes to.
     */
    public PipelineRunLog(final Path runDirectory) {
        this.runDirectory = runDirectory.toAbsolutePath().normalize();
        metadata = new PipelineRunMetadata(this.runDirectory);
    }

    /**
     * Builds a fresh record, so any task_id or attempt already stored for the task by plan or
     * started is dropped. List.copyOf throws on a null list or a null element. The task is
     * returned so the call can wrap task creation.
     */
    public synchronized PublishableTask describe(
            final PublishableTask task,
            final String sample,
            final List<Path> inputs,
            final List<Path> outputs,
            final List<Path> deletionTargets) {
        final Map<String, Object> description = new LinkedHashMap<>();
        description.put("sample", sample);
        description.put("inputs", List.copyOf(inputs));
        description.put("outputs", List.copyOf(outputs));
        description.put("deletion_targets", List.copyOf(deletionTargets));
        descriptions.put(task, description);
        return task;
    }

    public synchronized PublishableTask describe(
            final PublishableTask task,
            final String sample,
            final List<Path> inputs,
            final PipelineTaskWorkspace workspace) {
        // Workspace destinations become the published outputs, and there are no deletion targets;
        // workspace and staged outputs are added to the record afterwards.
        describe(task, sample, inputs, workspace.destinations(), List.of());
        workspaces.put(task, workspace);
        taskRecord(task).put("workspace", workspace.directory());
        taskRecord(task).put("staged_outputs", workspace.stagedOutputs());
        return task;
    }

    public synchronized PipelineTaskWorkspace workspace(final PublishableTask task) {
        // Null for a task that was not described with a workspace.
        return workspaces.get(task);
    }

    public synchronized List<Path> inputs(final PublishableTask task) {
        // Returns an unmodifiable copy, or an empty list when no inputs were recorded; the cast
        // relies on describe and replaceInputs storing lists of Path.
        return List.copyOf((List<Path>) taskRecord(task).getOrDefault("inputs", List.of()));
    }

    public synchronized JsonObject configuration() {
        // A deep copy, so callers cannot alter the stored configuration; before RUN_STARTED the
        // field is null and this throws NullPointerException.
        return configuration.deepCopy();
    }

    /**
     * Only the inputs entry changes; later snapshots and expectedInputsFor see the new list.
     */
    public synchronized void replaceInputs(final PublishableTask task, final List<Path> inputs) {
        taskRecord(task).put("inputs", List.copyOf(inputs));
    }

    public synchronized void rememberGenerated(final PublishableTask task, final Map<Path, JsonObject> fingerprints, final List<Path> outputs) {
        // Map.copyOf and List.copyOf reject null keys, values and elements.
        generatedOutputs.put(task, new GeneratedOutputs(Map.copyOf(fingerprints), List.copyOf(outputs)));
    }
    public synchronized GeneratedOutputs generated(final PublishableTask task) { return generatedOutputs.get(task); }
    public synchronized void forgetGenerated(final PublishableTask task) { generatedOutputs.remove(task); }

    /**
     * Path.startsWith compares whole name elements, so a sibling folder whose name merely begins
     * with the run's name is not owned. Links are not resolved.
     */
    public boolean owns(final Path path) {
        return path.toAbsolutePath().normalize().startsWith(runDirectory);
    }

    /**
     * Accepts a path strictly below the pipeline root whose ancestors up to the root are all real
     * directories, and that lies in this run or directly in the alignment folder of a sibling run.
     * Example: root/rna-seq-pipeline.x/alignment/a.sam passes, while
     * root/rna-seq-pipeline.x/alignment/sub/a.sam fails because its parent is named sub.
     */
    public boolean managedArtifactPath(final Path path) {
        final Path normalized = path.toAbsolutePath().normalize();
        final Path pipelineRoot = runDirectory.getParent();
        // The root itself and anything outside it are rejected before the ancestor walk.
        if (!normalized.startsWith(pipelineRoot) || normalized.equals(pipelineRoot)) return false;
        Path parent = normalized.getParent();
        // NOFOLLOW_LINKS makes a symbolic link anywhere on the way up reject the path, even if it
        // points at a directory.
        while (!parent.equals(pipelineRoot)) {
            if (!Files.isDirectory(parent, LinkOption.NOFOLLOW_LINKS)) return false;
            parent = parent.getParent();
        }
        // Paths in this run need no further checks once the ancestor walk succeeded.
        if (owns(normalized)) return true;
        final Path alignmentDirectory = normalized.getParent();
        final Path sourceRun = alignmentDirectory.getParent();
        return alignmentDirectory.getFileName().toString().equals("alignment")
                && sourceRun.getParent().equals(pipelineRoot)
                && sourceRun.getFileName().toString().startsWith("rna-seq-pipeline.");
    }

    /**
     * Accepts a SAM file inside this run, or one in the alignment folder of a sibling run
     * whose state lists it among that run's own hisat2 outputs with the same path, size
     * and checksum.
     */
    @SneakyThrows
    public boolean managedSam(final Path path, final Map<String, Object> actualFingerprint) {
        final Path normalized = path.toAbsolutePath().normalize();
        final Path pipelineRoot = runDirectory.getParent();
        // Beyond the general artifact rules, the file name must end in .sam.
        if (!managedArtifactPath(normalized) || !normalized.getFileName().toString().endsWith(".sam")) return false;
        Path parent = normalized.getParent();
        while (!parent.equals(pipelineRoot)) {
            if (!Files.isDirectory(parent, LinkOption.NOFOLLOW_LINKS)) return false;
            parent = parent.getParent();
        }
        if (owns(normalized)) return true;
        final Path alignmentDirectory = normalized.getParent();
        final Path sourceRun = alignmentDirectory.getParent();
        // The sibling must carry an owner marker that is a regular, non-linked file of at most 128
        // bytes.
        if (!alignmentDirectory.getFileName().toString().equals("alignment")
                || !sourceRun.getParent().equals(pipelineRoot)
                || !sourceRun.getFileName().toString().startsWith("rna-seq-pipeline.")
                || !Files.isRegularFile(sourceRun.resolve(".subio-directory-owner"), LinkOption.NOFOLLOW_LINKS)
                || Files.size(sourceRun.resolve(".subio-directory-owner")) > 128L) return false;
        // Only the format of the marker is checked: its trimmed text must parse as a UUID; the
        // value is not compared with anything.
        try { UUID.fromString(Files.readString(sourceRun.resolve(".subio-directory-owner")).trim()); }
        catch (final IllegalArgumentException invalid) { return false; }
        // Both files go through readManagementFile, so a missing, linked or oversized file throws
        // an IOException, passed on undeclared by SneakyThrows.
        final JsonObject sourceMetadata = readManagementFile(sourceRun.resolve("run.json"));
        final JsonObject sourceState = readManagementFile(sourceRun.resolve("state.json"));
        // The run_id in run.json and state.json must be equal JSON values, and the state must have
        // per-sample stages to search.
        if (!sourceMetadata.get("run_id").equals(sourceState.get("run_id")) || !sourceState.has("sample_stages")) return false;
        for (final Map.Entry<String, JsonElement> entry : sourceState.getAsJsonObject("sample_stages").entrySet()) {
            final JsonObject stage = entry.getValue().getAsJsonObject();
            if (!stage.has("hisat2")) continue;
            final JsonObject hisat2 = stage.getAsJsonObject("hisat2");
            // Only hisat2 stages whose source_run_id is the sibling's own run id count, so a stage
            // that records another run as its source does not vouch for the file.
            if (!hisat2.has("source_run_id") || !hisat2.get("source_run_id").equals(sourceMetadata.get("run_id"))) continue;
            for (final JsonElement candidate : hisat2.getAsJsonArray("outputs")) {
                final JsonObject candidateObject = candidate.getAsJsonObject();
                // A candidate matches only when checksum, size and normalized path all agree;
                // outputs without a sha256 are skipped. The size in actualFingerprint must be a
                // Number.
                if (candidateObject.has("sha256")
                        && candidateObject.get("sha256").getAsString().equals(actualFingerprint.get("sha256"))
                        && candidateObject.get("size").getAsLong() == ((Number) actualFingerprint.get("size")).longValue()
                        && Path.of(candidateObject.get("path").getAsString()).toAbsolutePath().normalize().equals(normalized)) return true;
            }
        }
        return false;
    }

    @SneakyThrows
    private static JsonObject readManagementFile(final Path path) {
        // Symbolic links and files over 64 MiB are refused before any parsing.
        if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) || Files.size(path) > 64L * 1024L * 1024L)
            throw new IOException("Missing, linked or oversized management file: " + path);
        // A top-level value that is not a JSON object makes getAsJsonObject throw.
        return JsonParser.parseString(Files.readString(path)).getAsJsonObject();
    }

    /**
     * Treats a run as active unless the state shows it ended: a succeeded or
     * completed-with-exclusions status, finished cleanup, or a confirmed process stop all mean
     * inactive. After that, a missing run.json or process id counts as active. Otherwise the run
     * is active only if the recorded process is alive and, when both start times are known, they
     * match; a recorded pid now used by a process with a different start time counts as inactive.
     */
    private static boolean isRunActive(final Path runDirectory, final JsonObject metadata) {
        // A missing status becomes unknown, which matches neither terminal status and falls
        // through to the process checks.
        final String status = metadata.has("execution_status") ? metadata.get("execution_status").getAsString() : "unknown";
        if (List.of("succeeded", "completed_with_exclusions").contains(status)
                || (metadata.has("cleanup_complete") && metadata.get("cleanup_complete").getAsBoolean())) return false;
        if (metadata.has("last_interruption")
                && metadata.getAsJsonObject("last_interruption").has("process_stop_confirmed")
                && metadata.getAsJsonObject("last_interruption").get("process_stop_confirmed").getAsBoolean()) return false;
        if (!Files.isRegularFile(runDirectory.resolve("run.json"), LinkOption.NOFOLLOW_LINKS)) return true;
        final JsonObject configuration = readManagementFile(runDirectory.resolve("run.json")).getAsJsonObject("configuration");
        if (configuration == null || !configuration.has("process_id")) return true;
        final Optional<ProcessHandle> handle = ProcessHandle.of(configuration.get("process_id").getAsLong());
        // An empty Optional means no process with that id exists; start times are compared as
        // Instant strings.
        return !handle.isEmpty() && handle.get().isAlive()
                && (!configuration.has("process_started_at")
                || handle.get().info().startInstant().isEmpty()
                || configuration.get("process_started_at").getAsString()
                        .equals(handle.get().info().startInstant().get().toString()));
    }

    /**
     * Walks arrays and objects depth-first and reports whether any string value is an absolute
     * path equal to expected after normalization. Relative paths, numbers and booleans never
     * match, and strings that are not valid paths are treated as no match.
     */
    private static boolean referencesPath(final JsonElement root, final Path expected) {
        if (root == null || root.isJsonNull()) return false;
        if (root.isJsonArray()) return root.getAsJsonArray().asList().stream().anyMatch(value -> referencesPath(value, expected));
        if (root.isJsonObject()) return root.getAsJsonObject().entrySet().stream().anyMatch(entry -> referencesPath(entry.getValue(), expected));
        if (!root.getAsJsonPrimitive().isString()) return false;
        try {
            final Path candidate = Path.of(root.getAsString());
            return candidate.isAbsolute() && candidate.normalize().equals(expected);
        } catch (final RuntimeException invalidPath) { return false; }
    }

    /** Returns true when another active run in the same pipeline root may still need the given SAM file. */
    @SneakyThrows
    public boolean referencedByAnotherTrial(final Path path) {
        // Only folders beside this run with the run prefix, that are real directories holding a
        // state.json, and that isRunActive treats as active, are examined.
        final Path pipelineRoot = runDirectory.getParent();
        try (final java.util.stream.Stream<Path> runs = Files.list(pipelineRoot)) {
            // The listing is collected first so the stream is fully read before any state file is
            // opened.
            for (final Path candidate : runs.toList()) {
                if (candidate.equals(runDirectory) || !candidate.getFileName().toString().startsWith("rna-seq-pipeline.")
                        || !Files.isDirectory(candidate, LinkOption.NOFOLLOW_LINKS)) continue;
                final Path metadataPath = candidate.resolve("state.json");
                if (!Files.isRegularFile(metadataPath, LinkOption.NOFOLLOW_LINKS)) continue;
                final JsonObject metadata = readManagementFile(metadataPath);
                if (!isRunActive(candidate, metadata)) continue;
                final Path normalized = path.toAbsolutePath().normalize();
                if (metadata.has("tasks")) {
                    for (final Map.Entry<String, JsonElement> task : metadata.getAsJsonObject("tasks").entrySet()) {
                        // For an active sibling, a running resume-planning task counts as a
                        // reference whatever the path, because its plan may not be recorded yet.
                        final JsonObject value = task.getValue().getAsJsonObject();
                        if (!value.has("task_class") || !"ResumePlanningTask".equals(value.get("task_class").getAsString())
                                || !value.has("execution_status")
                                || !"running".equals(value.get("execution_status").getAsString())) continue;
                        return true;
                    }
                }
                // An active sibling without resume plans is also treated as a reference, whatever
                // the path.
                if (!metadata.has("resume_plans")) return true;
                for (final Map.Entry<String, JsonElement> plan : metadata.getAsJsonObject("resume_plans").entrySet()) {
                    final JsonObject value = plan.getValue().getAsJsonObject();
                    // Only plans for the hisat2 stage can point at a SAM file.
                    if (!value.has("stage") || !"hisat2".equals(value.get("stage").getAsString())) continue;
                    // A sample whose state already has a sam_to_bam stage no longer needs its SAM,
                    // so its plan is skipped.
                    if (metadata.has("sample_stages") && metadata.getAsJsonObject("sample_stages").has(plan.getKey())
                            && metadata.getAsJsonObject("sample_stages").getAsJsonObject(plan.getKey()).has("sam_to_bam")) continue;
                    // Only the first hisat2 output of the plan is compared; missing keys throw and
                    // are turned into an IOException below.
                    if (Path.of(value.getAsJsonObject("stages").getAsJsonObject("hisat2").getAsJsonArray("outputs")
                            .get(0).getAsJsonObject().get("path").getAsString()).toAbsolutePath().normalize()
                            .equals(path.toAbsolutePath().normalize())) return true;
                }
                // An unfinished task whose plan or start refers to the path also keeps it.
                if (metadata.has("tasks")) {
                    for (final Map.Entry<String, JsonElement> task : metadata.getAsJsonObject("tasks").entrySet()) {
                        final JsonObject value = task.getValue().getAsJsonObject();
                        // Any task that has not succeeded and whose plan or start details contain
                        // the path anywhere, at any depth, keeps the file.
                        if ((!value.has("execution_status") || !"succeeded".equals(value.get("execution_status").getAsString()))
                                && (referencesPath(value.get("plan"), normalized) || referencesPath(value.get("start"), normalized))) return true;
                    }
                }
            }
        } catch (final RuntimeException exception) {
            // Malformed state, such as missing keys or wrong JSON types, surfaces as an error to
            // the caller instead of a false answer; IOExceptions from reading files pass through
            // unchanged.
            throw new IOException("Cannot verify other-trial references before deleting SAM", exception);
        }
        return false;
    }

    public synchronized JsonObject sampleCheckpoint(final String sample, final String stage) {
        // A missing sample or stage makes getAsJsonObject return null and the chain throw
        // NullPointerException; the result is a deep copy.
        return PipelineArtifactLocations.read(runDirectory.resolve("state.json"))
                .getAsJsonObject("sample_stages").getAsJsonObject(sample).getAsJsonObject(stage).deepCopy();
    }

    public synchronized void expectInputs(final PublishableTask task, final List<JsonObject> inputs) {
        // Replaces any earlier expectations and deep-copies each object so later changes by the
        // caller do not leak in.
        expectedInputs.put(task, inputs.stream().map(JsonObject::deepCopy).toList());
    }

    @SneakyThrows
    public void verifyExpectedInputs(final PublishableTask task) {
        for (final JsonObject expected : expectedInputsFor(task)) {
            final Path path = Path.of(expected.get("path").getAsString());
            try {
                final BasicFileAttributes attributes = Files.readAttributes(
                        path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                    final JsonObject current;
                synchronized (this) { current = inputStates.get(path); }
                // Example: a file whose mtime changed but whose content did not fails this
                // shortcut, passes the full checksum, and its new fingerprint lets the next check
                // take the shortcut.
                if (attributes.isRegularFile() && current != null && expected.get("sha256").equals(current.get("sha256"))
                        && attributes.size() == current.get("size").getAsLong()
                        && attributes.lastModifiedTime().toInstant().toString().equals(current.get("modified").getAsString())) continue;
                final Map<String, Object> fingerprint = PipelineBamValidator.fingerprint(path);
                if (!expected.get("sha256").getAsString().equals(fingerprint.get("sha256"))) {
                    throw new IOException("Content checksum differs");
                }
                synchronized (this) { inputStates.put(path, gson.toJsonTree(fingerprint).getAsJsonObject()); }
            } catch (final IOException exception) {
                // Any IOException, including a missing file or a checksum mismatch, is reported as
                // a changed resume source for that path.
                throw new PipelineResumeSourceChangedException(path, exception);
            } catch (final InterruptedException exception) {
                // The interrupt flag is restored before the interruption is reported as an
                // InterruptedIOException.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Resume input check interrupted");
            }
        }
    }

    /** Lightweight check; a size or mtime change escalates to the full checksum verification above. */
    @SneakyThrows
    public void verifyExpectedInputStates(final PublishableTask task) {
        for (final JsonObject expected : expectedInputsFor(task)) {
            final Path path = Path.of(expected.get("path").getAsString());
            try {
                final BasicFileAttributes attributes = Files.readAttributes(
                        path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                // Attributes are read without following links and compared with the expected
                // values, not with remembered fingerprints. A missing or unreadable file fails at
                // once instead of escalating.
                if (attributes.size() != expected.get("size").getAsLong()
                        || !attributes.lastModifiedTime().toInstant().toString()
                                .equals(expected.get("modified").getAsString())) {
                    // The full check then covers every expected input of the task, not only the
                    // one that differed.
                    verifyExpectedInputs(task);
                    return;
                }
            } catch (final IOException exception) {
                throw new PipelineResumeSourceChangedException(path, exception);
            }
        }
    }

    /**
     * Merges validated initial inputs with expectations set for resume, keyed by path string; a
     * replacement keeps the original entry's position. Example: initial a and b with expected b2
     * and c give a, b2, c. Differently spelled paths to the same file stay separate entries.
     */
    private synchronized List<JsonObject> expectedInputsFor(final PublishableTask task) {
        final LinkedHashMap<String, JsonObject> result = new LinkedHashMap<>();
        for (final JsonObject initial : metadata.validatedInputs(inputs(task))) {
            result.put(initial.get("path").getAsString(), initial);
        }
        // Inputs expected for resume replace an initial entry with the same path.
        for (final JsonObject predecessor : expectedInputs.getOrDefault(task, List.of())) {
            result.put(predecessor.get("path").getAsString(), predecessor);
        }
        return List.copyOf(result.values());
    }

    /**
     * Ids follow the collection's iteration order and keep counting across calls: two tasks get
     * task-0001 and task-0002, and a later call starts at task-0003. Planning a task again gives
     * it a new id.
     */
    public synchronized void plan(final Collection<PublishableTask> tasks) {
        for (final PublishableTask task : tasks) {
            final Map<String, Object> record = taskRecord(task);
            // %04d pads to four digits; the ten-thousandth task simply gets five.
            record.put("task_id", String.format("task-%04d", ++taskCounter));
            event("TASK_PLANNED", task, record);
        }
    }

    /**
     * Creates a record on first use holding only the sample name, or null for tasks that are not
     * SampleTasks. It is not synchronized itself, so every caller already holds the lock.
     */
    private Map<String, Object> taskRecord(final PublishableTask task) {
        return descriptions.computeIfAbsent(task, ignored -> {
            final Map<String, Object> record = new LinkedHashMap<>();
            record.put("sample", task instanceof SampleTask sample ? sample.getSampleName() : null);
            return record;
        });
    }

    public synchronized void started(final PublishableTask task) {
        final Map<String, Object> record = taskRecord(task);
        // The count starts from 0, so the first start records attempt 1.
        record.put("attempt", ((Number) record.getOrDefault("attempt", 0)).intValue() + 1);
        event("TASK_STARTED", task, snapshot(task));
    }

    /** Starts a new attempt and returns a handle bound to its attempt number. */
    public synchronized PipelineRunLog.Attempt startAttempt(final PublishableTask task) {
        // started and the attempt read happen under one lock, so a concurrent start cannot give
        // the handle another attempt's number.
        started(task);
        return new PipelineRunLog.Attempt(this, task, ((Number) taskRecord(task).get("attempt")).intValue());
    }

    public synchronized boolean succeeded(final PublishableTask task, final Map<String, Object> result, final long elapsedMillis) {
        // Without a flag, success is recorded as not independently validated.
        return succeeded(task, result, elapsedMillis, false);
    }

    /**
     * Records {@code TASK_SUCCEEDED}; the flag states whether the published output was
     * independently validated or the task merely returned normally.
     */
    public synchronized boolean succeeded(
            final PublishableTask task,
            final Map<String, Object> result,
            final long elapsedMillis,
            final boolean independentOutputVerified) {
        // A null expected attempt makes emit take the attempt number currently in the record.
        return emitSuccess(task, result, elapsedMillis, independentOutputVerified, null);
    }

    /**
     * Not synchronized; callers must hold the log's lock, as the synchronized overloads and
     * Attempt do. A given expectedAttempt overrides the attempt in both the details and the line
     * header, so a late result from an earlier attempt is logged under its own number even after a
     * retry began. Returns true only when both log file and metadata took the line.
     */
    final boolean emitSuccess(
            final PublishableTask task,
            final Map<String, Object> result,
            final long elapsedMillis,
            final boolean independentOutputVerified,
            final Integer expectedAttempt) {
        final Map<String, Object> snapshot = snapshot(task);
        if (expectedAttempt != null) snapshot.put("attempt", expectedAttempt);
        snapshot.put("elapsed_ms", elapsedMillis);
        snapshot.put("result", result);
        snapshot.put(
                "completion_basis",
                independentOutputVerified
                        ? "Published output independently validated"
                        : "task.call returned normally; output content not independently validated");
        return emit("TASK_SUCCEEDED", task, snapshot, expectedAttempt);
    }

    public synchronized void failed(final PublishableTask task, final Throwable throwable, final long elapsedMillis) {
        emitFailure(task, throwable, elapsedMillis, null);
    }

    private void emitFailure(
            final PublishableTask task,
            final Throwable throwable,
            final long elapsedMillis,
            final Integer expectedAttempt) {
        // Records the exception class, its message, which may be null, and the full printed stack
        // trace, including causes.
        final Map<String, Object> snapshot = snapshot(task);
        if (expectedAttempt != null) snapshot.put("attempt", expectedAttempt);
        snapshot.put("elapsed_ms", elapsedMillis);
        snapshot.put("exception_class", throwable.getClass().getName());
        snapshot.put("exception_message", throwable.getMessage());
        final StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        snapshot.put("stack_trace", stackTrace.toString());
        // The write result is not passed on, since failed returns nothing.
        emit("TASK_FAILED", task, snapshot, expectedAttempt);
    }

    public synchronized void cancelled(final PublishableTask task) {
        event("TASK_CANCELLED", task, snapshot(task));
    }

    /**
     * When returned is false, the whole workspace tree, the directory itself included and without
     * following links, is listed and stored; when true, the earlier list is reused. Every
     * candidate is described by file at event time, so after a return the entries show which files
     * remain. A listing error is recorded in the event instead of being thrown.
     */
    public synchronized void cleanup(final PublishableTask task, final boolean returned) {
        final Map<String, Object> snapshot = snapshot(task);
        if (!returned) {
            final List<Path> candidates = new ArrayList<>();
            final PipelineTaskWorkspace workspace = workspaces.get(task);
            // Without a workspace an empty list is stored, replacing any earlier inventory.
            if (workspace != null && Files.isDirectory(workspace.directory())) {
                try (final java.util.stream.Stream<Path> stream = Files.walk(workspace.directory())) {
                    stream.forEach(candidates::add);
                } catch (final IOException exception) {
                    snapshot.put("cleanup_inventory_error", exception.toString());
                }
            }
            cleanupCandidates.put(task, candidates);
        }
        snapshot.put("temporary_cleanup_candidates",
                cleanupCandidates.getOrDefault(task, List.of()).stream()
                        .map(PipelineRunLog::file).collect(Collectors.toList()));
        event(returned ? "CLEANUP_RETURNED" : "CLEANUP_STARTED", task, snapshot);
    }

    final Map<String, Object> snapshot(final PublishableTask task) {
        // Works on a copy, so the added heap, disk and file details never enter the stored record.
        final Map<String, Object> snapshot = new LinkedHashMap<>(taskRecord(task));
        final Runtime runtime = Runtime.getRuntime();
        snapshot.put("heap", Map.of(
                "max_bytes", runtime.maxMemory(),
                "committed_bytes", runtime.totalMemory(),
                "free_in_committed_bytes", runtime.freeMemory()));
        try {
            // Before the run directory exists, the parent's file store is measured instead.
            final FileStore store = Files.getFileStore(Files.isDirectory(runDirectory) ? runDirectory : runDirectory.getParent());
            snapshot.put("disk", Map.of("usable_bytes", store.getUsableSpace(), "total_bytes", store.getTotalSpace()));
        } catch (final IOException exception) {
            snapshot.put("disk_metadata_error", exception.toString());
        }
        // Each recorded path list is replaced by per-file size and mtime details; the workspace
        // entry is a single Path and is turned into a string later by sanitize.
        for (final String field : List.of("inputs", "outputs", "deletion_targets", "staged_outputs")) {
            final Object value = snapshot.get(field);
            if (!(value instanceof List)) continue;
            final List<Map<String, Object>> files = new ArrayList<>();
            for (final Path path : (List<Path>) value) files.add(file(path));
            snapshot.put(field, files);
        }
        return snapshot;
    }

    public synchronized void message(final PublishableTask task, final String stream, final String... lines) {
        // Each line becomes its own MESSAGE event; Map.of throws on a null stream name or line.
        for (final String line : lines) event("MESSAGE", task, Map.of("source", stream, "text", line));
    }

    /**
     * Compression failures are only logged, so the run keeps its uncompressed log. Later events
     * still reach the log: emit appends them to run.log.gz once the plain log is gone.
     */
    public synchronized void finish() {
        final Path log = runDirectory.resolve("run.log");
        final Path compressed = runDirectory.resolve("run.log.gz");
        // Only an existing plain log is compressed.
        if (!Files.isRegularFile(log)) return;
        // Compress into a unique hidden file, durably sync it, then create the final
        // compressed path as a hard link. An existing compressed log is never replaced.
        final Path partial = runDirectory.resolve(".run-log-" + UUID.randomUUID() + ".gz");
        try {
            try (InputStream input = Files.newInputStream(log);
                 OutputStream output = Files.newOutputStream(partial, StandardOpenOption.CREATE_NEW);
                 GZIPOutputStream gzip = new GZIPOutputStream(output)) {
                // Copies the whole plain log into the temporary member; closing the stream writes
                // the gzip trailer.
                input.transferTo(gzip);
            }
            try (FileChannel channel = FileChannel.open(partial, StandardOpenOption.WRITE)) {
                // force(true) syncs file metadata as well as content before the file gets its
                // final name.
                channel.force(true);
            }
            // The link shares the synced data, so deleting the temporary name in finally leaves
            // run.log.gz intact; if the target already exists or links are unsupported, the
            // IOException keeps run.log.
            Files.createLink(compressed, partial);
            Files.delete(log);
        } catch (final IOException exception) {
            // The original log is kept.
            logger.log(Level.WARNING, "Cannot compress pipeline log; original log retained", exception);
        } finally {
            // Runs on success and failure alike, so the hidden temporary file does not remain
            // either way.
            try { Files.deleteIfExists(partial); }
            catch (final IOException cleanup) { logger.log(Level.WARNING, "Cannot remove temporary compressed log", cleanup); }
        }
    }

    /**
     * Returns true only when the line reached both the log file and the run metadata.
     */
    public synchronized boolean event(
            final String name, final PublishableTask task, final Map<String, ?> details) {
        return emit(name, task, details, null);
    }

    /**
     * Order matters: configuration and input fingerprints are taken from the event first, then the
     * line is built, buffered and written together with any earlier buffered lines, then recorded
     * in metadata, and finally a terminal run event releases the lease.
     */
    private boolean emit(
            final String name,
            final PublishableTask task,
            final Map<String, ?> details,
            final Integer expectedAttempt) {
        // The details map must serialize to a JSON object, or getAsJsonObject throws.
        if ("RUN_STARTED".equals(name)) configuration = gson.toJsonTree(sanitize(details)).getAsJsonObject();
        // For SAMPLE_RESUME_PLANNED only entries marked checked_for_resume are remembered.
        if ("RESUME_CONTEXT".equals(name) || "TASK_VALIDATED".equals(name)
                || "SAMPLE_RESUME_PLANNED".equals(name))
            indexInputStates(gson.toJsonTree(sanitize(details)), "SAMPLE_RESUME_PLANNED".equals(name));
        final Map<String, Object> line = new LinkedHashMap<>();
        line.put("log_schema", 1);
        // Incremented before writing; a failed write drops buffered lines, so their numbers then
        // do not appear in the file.
        line.put("sequence", ++sequence);
        line.put("time", OffsetDateTime.now().toString());
        // The run id is the run directory's name.
        line.put("run_id", runDirectory.getFileName().toString());
        line.put("event", name);
        if (task != null) {
            line.put("task_id", taskRecord(task).get("task_id"));
            line.put("task", task.getClass().getSimpleName());
            line.put("sample", taskRecord(task).get("sample"));
            // Before the first start a task's attempt is logged as 0.
            line.put("attempt", expectedAttempt == null
                    ? taskRecord(task).getOrDefault("attempt", 0)
                    : expectedAttempt);
        }
        line.put("details", sanitize(details));
        // Exactly one JSON object per line, ended with the platform line separator.
        final String json = gson.toJson(line) + System.lineSeparator();
        pendingLines.add(json);
        if (!Files.isDirectory(runDirectory)) {
            // Lines stay buffered until the run directory exists.
            metadata.record(gson.toJsonTree(line).getAsJsonObject());
            return false;
        }
        boolean persisted;
        // Once the plain log has been compressed, later records are appended to the compressed file.
        final Path destination = !Files.exists(runDirectory.resolve("run.log"))
                && Files.isRegularFile(runDirectory.resolve("run.log.gz"))
                ? runDirectory.resolve("run.log.gz") : runDirectory.resolve("run.log");
        try (FileChannel channel = FileChannel.open(
                destination, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
            // Example: after finish has replaced run.log with run.log.gz, this branch is taken.
            if (destination.toString().endsWith(".gz")) {
                try (GZIPOutputStream gzip = new GZIPOutputStream(Channels.newOutputStream(channel))) {
                    // Each call appends one complete gzip member holding all buffered lines;
                    // concatenated members form a valid gzip stream, which standard readers such
                    // as GZIPInputStream decode in sequence.
                    for (final String buffered : pendingLines) gzip.write(buffered.getBytes(StandardCharsets.UTF_8));
                    // Seal the complete GZIP member before forcing the channel.
                    gzip.finish();
                    // MESSAGE records are not forced to disk.
                    if (!"MESSAGE".equals(name)) channel.force(false);
                }
            } else {
                for (final String buffered : pendingLines) {
                    // A channel write may take fewer bytes than remain, hence the loop until the
                    // buffer is empty.
                    final ByteBuffer buffer = StandardCharsets.UTF_8.encode(buffered);
                    while (buffer.hasRemaining()) channel.write(buffer);
                }
            }
            // force(false) flushes content without file metadata; the compressed branch has
            // already forced its channel.
            if (!"MESSAGE".equals(name) && !destination.toString().endsWith(".gz")) channel.force(false);
            pendingLines.clear();
            persisted = true;
        } catch (final IOException exception) {
            // A persistence failure is logged once and does not stop the caller.
            persisted = false;
            // Buffered lines are dropped instead of retried, so a lasting write failure does not
            // make the buffer grow without bound.
            pendingLines.clear();
            if (!persistFailureLogged) {
                logger.log(Level.SEVERE, "Cannot persist pipeline log: " + runDirectory.resolve("run.log"), exception);
                persistFailureLogged = true;
            }
        }
        // The metadata is updated even when the file write failed.
        final boolean stateRecorded = metadata.record(gson.toJsonTree(line).getAsJsonObject());
        // Terminal events are RUN_SUCCEEDED, RUN_COMPLETED_WITH_EXCLUSIONS, and any RUN_ event
        // whose details contain process_stop_confirmed set to true; a release failure is logged,
        // not thrown.
        if ("RUN_SUCCEEDED".equals(name) || "RUN_COMPLETED_WITH_EXCLUSIONS".equals(name)
                || (name.startsWith("RUN_") && Boolean.TRUE.equals(details.get("process_stop_confirmed")))) {
            try { releaseAnalysisLease(); }
            catch (final IOException exception) { logger.log(Level.WARNING, "Cannot release analysis lease", exception); }
        }
        return persisted && stateRecorded;
    }

    /**
     * Recursively finds every object with path, sha256, size and modified, plus checked_for_resume
     * when required, and remembers it by path; a later match for the same path overwrites an
     * earlier one.
     */
    private void indexInputStates(final JsonElement value, final boolean resumeCheckRequired) {
        if (value.isJsonArray()) {
            value.getAsJsonArray().forEach(item -> indexInputStates(item, resumeCheckRequired));
        } else if (value.isJsonObject()) {
            final JsonObject object = value.getAsJsonObject();
            if (object.has("path") && object.has("sha256") && object.has("size")
                    && object.has("modified") && (!resumeCheckRequired || object.has("checked_for_resume")))
                inputStates.put(Path.of(object.get("path").getAsString()), object.deepCopy());
            // Recursion continues into a matched object's children too, so nested fingerprints are
            // also found.
            object.entrySet().forEach(entry -> indexInputStates(entry.getValue(), resumeCheckRequired));
        }
    }

    /**
     * Turns arbitrary detail values into types Gson writes as plain JSON. Non-finite floats become
     * strings because Gson rejects NaN and infinities by default; paths become absolute normalized
     * strings, classes their names, map keys strings, and collections and arrays, primitive ones
     * included, lists. Example: a map from 1 to int[]{2, 3} becomes {"1":[2,3]}.
     */
    private static Object sanitize(final Object value) {
        if (value instanceof JsonElement) return value;
        if (value instanceof Double number && !Double.isFinite(number)
                || value instanceof Float floatNumber && !Float.isFinite(floatNumber)) return value.toString();
        if (value instanceof Path path) return path.toAbsolutePath().normalize().toString();
        if (value instanceof Class<?> type) return type.getName();
        if (value instanceof Map<?, ?> source) {
            final LinkedHashMap<String, Object> destination = new LinkedHashMap<>();
            source.forEach((key, item) -> destination.put(String.valueOf(key), sanitize(item)));
            return destination;
        }
        if (value instanceof Collection<?> source) {
            final ArrayList<Object> destination = new ArrayList<>();
            source.forEach(item -> destination.add(sanitize(item)));
            return destination;
        }
        if (value != null && value.getClass().isArray()) {
            final List<Object> destination = new ArrayList<>();
            for (int index = 0; index < Array.getLength(value); index++) destination.add(sanitize(Array.get(value, index)));
            return destination;
        }
        // Any other object is written as its toString text; null, strings, numbers and booleans
        // pass unchanged.
        return value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean ? value : value.toString();
    }

    /**
     * Describes a file by path, size and mtime only; the identity entry says no content hash was
     * taken. Attributes are read following links. A missing file gives exists false, any other
     * read error a metadata_error entry.
     */
    public static Map<String, Object> file(final Path path) {
        final Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("path", path.toAbsolutePath().normalize().toString());
        metadata.put("identity", "path_size_mtime_only; content_hash_not_computed");
        try {
            final BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
            metadata.put("exists", true);
            metadata.put("regular_file", attributes.isRegularFile());
            metadata.put("size", attributes.size());
            metadata.put("modified", attributes.lastModifiedTime().toInstant().toString());
        } catch (final NoSuchFileException missing) {
            metadata.put("exists", false);
        } catch (final IOException exception) {
            metadata.put("metadata_error", exception.toString());
        }
        return metadata;
    }

    /**
     * Reads the manifest resource found by this class's loader; keys absent from it map to null, a
     * missing manifest gives an empty map, and a read failure gives an error entry.
     */
    public static Map<String, Object> buildInformation() {
        final Map<String, Object> result = new LinkedHashMap<>();
        try (InputStream input = PipelineRunLog.class.getResourceAsStream("/META-INF/MANIFEST.MF")) {
            if (input != null) {
                final Attributes attributes = new Manifest(input).getMainAttributes();
                for (final String key : List.of(
                        "SubioPlatform-Version", "SubioPlatform-Stability",
                        "Subio-Local-Source", "Subio-Local-Built-At", "Subio-Local-Source-Dirty")) {
                    result.put(key, attributes.getValue(key));
                }
            }
        } catch (final IOException exception) {
            result.put("error", exception.toString());
        }
        return result;
    }

    /**
     * Unmanaged probe: processes start directly, failures are only logged as events, and any
     * process still running at the end is killed here.
     */
    public void toolVersion(final String tool, final Path executable) {
        probeTool(tool, executable, ProcessBuilder::start, false);
    }

    /** Starts the version process through the given starter; the caller remains responsible for stopping it. */
    public void toolVersion(final String tool, final Path executable, final ProcessStarter starter) {
        // Managed probe: after the event is logged, timeouts, interruptions and I/O errors are
        // thrown as IllegalStateException so the caller can stop the process group.
        probeTool(tool, executable, starter, true);
    }

    /**
     * Writes the tool's combined output to tool-versions/<tool>.txt inside the run directory,
     * which must already exist as a real directory. On Windows the executable path is first
     * converted through WSL and the version command runs there. Every process gets five seconds,
     * and the kept output is capped at 32 KiB.
     */
    private void probeTool(final String tool, final Path executable, final ProcessStarter starter,
            final boolean managedProcess) {
        Process process = null;
        try {
            final Path output = runDirectory.resolve("tool-versions").resolve(tool + ".txt");
            if (!Files.isDirectory(runDirectory, LinkOption.NOFOLLOW_LINKS))
                throw new IOException("Run directory is absent or linked: " + runDirectory);
            // An existing entry is accepted only if it is a real directory; a file or a link
            // rethrows.
            try { Files.createDirectory(output.getParent()); }
            catch (final FileAlreadyExistsException exists) {
                if (!Files.isDirectory(output.getParent(), LinkOption.NOFOLLOW_LINKS)) throw exists;
            }
            final List<String> command;
            if (System.getProperty("os.name").startsWith("Windows")) {
                final Path pathOutput = output.resolveSibling(tool + ".path.txt");
                final List<String> conversion = windowsPathCommand(executable);
                event("TOOL_PATH_CONVERSION_STARTED", null, Map.of("tool", tool, "argv", conversion));
                // Standard error is merged into standard output and both go to the .path.txt file.
                process = starter.start(new ProcessBuilder(conversion).redirectErrorStream(true).redirectOutput(pathOutput.toFile()));
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    event("TOOL_VERSION_UNAVAILABLE", null, Map.of("tool", tool, "reason", "path conversion timeout", "output", pathOutput));
                    if (managedProcess) throw new IllegalStateException(
                            "Managed version probe timed out; process-group shutdown required");
                    return;
                }
                final String converted;
                try (InputStream input = Files.newInputStream(pathOutput)) {
                    // At most 8192 bytes of the conversion output are read.
                    converted = new String(input.readNBytes(8192), StandardCharsets.UTF_8).strip();
                }
                // A non-zero exit or output that is not a single absolute Unix-style path is
                // logged and ends the probe without running the version command.
                if (process.exitValue() != 0 || !converted.startsWith("/") || converted.contains("\n") || converted.contains("\r")) {
                    event("TOOL_VERSION_UNAVAILABLE", null, Map.of("tool", tool, "reason", "path conversion failed",
                            "exit_code", process.exitValue(), "text", converted, "output", pathOutput));
                    return;
                }
                command = windowsVersionCommand(converted);
            } else {
                command = List.of(executable.toString(), "--version");
            }
            // kallisto takes a version subcommand, not --version; List.of is immutable, so only
            // that case needs a mutable copy. Example: [/usr/bin/kallisto, --version] becomes
            // [/usr/bin/kallisto, version].
            final List<String> versionCommand = tool.equalsIgnoreCase("kallisto")
                    ? new ArrayList<>(command) : command;
            if (tool.equalsIgnoreCase("kallisto")) versionCommand.set(versionCommand.size() - 1, "version");
            event("TOOL_VERSION_STARTED", null, Map.of("tool", tool, "argv", versionCommand));
            process = starter.start(new ProcessBuilder(versionCommand).redirectErrorStream(true).redirectOutput(output.toFile()));
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                event("TOOL_VERSION_UNAVAILABLE", null, Map.of("tool", tool, "reason", "timeout", "output", output));
                if (managedProcess) throw new IllegalStateException(
                        "Managed version probe timed out; process-group shutdown required");
                return;
            }
            final String text;
            try (InputStream input = Files.newInputStream(output)) {
                // Bound executable-controlled output before associating it with a run artifact.
                text = new String(input.readNBytes(32 * 1024), StandardCharsets.UTF_8);
            }
            // A non-zero exit is still logged with whatever text the tool printed.
            event(process.exitValue() == 0 ? "TOOL_VERSION" : "TOOL_VERSION_UNAVAILABLE", null,
                    Map.of("tool", tool, "exit_code", process.exitValue(), "text", text, "output", output));
        } catch (final InterruptedException exception) {
            // The interrupt flag is restored before the event is logged.
            Thread.currentThread().interrupt();
            event("TOOL_VERSION_UNAVAILABLE", null, Map.of("tool", tool, "reason", "interrupted"));
            if (managedProcess) throw new IllegalStateException(
                    "Managed version probe interrupted; process-group shutdown required", exception);
        } catch (final IOException exception) {
            event("TOOL_VERSION_UNAVAILABLE", null, Map.of("tool", tool, "reason", exception.toString()));
            if (managedProcess) throw new IllegalStateException(
                    "Managed version probe failed; process-group shutdown required", exception);
        } finally {
            // Descendants are killed first, while the parent is still alive and they can still be
            // found through it; managed processes are left to the caller.
            if (!managedProcess && process != null && process.isAlive()) {
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly();
            }
        }
    }

    public static List<String> windowsPathCommand(final Path executable) {
        // wsl --exec runs wslpath without a shell; -a asks for an absolute path and -u converts a
        // Windows path into a WSL path.
        return List.of("wsl", "--exec", "wslpath", "-a", "-u", executable.toAbsolutePath().toString());
    }

    public static List<String> windowsVersionCommand(final String wslExecutable) {
        // Runs the converted executable inside WSL; probeTool swaps the last argument for
        // kallisto.
        return List.of("wsl", "--exec", wslExecutable, "--version");
    }

    public java.io.OutputStream diagnosticStream(final PublishableTask task, final java.io.OutputStream original) {
        // Returns a TaskLogStream bound to this log, the task and the original stream.
        return new TaskLogStream(this, task, original);
    }

    /**
     * Lets callers decide how a version-probe process is launched; ProcessBuilder::start fits it
     * directly.
     */
    public interface ProcessStarter {
        Process start(ProcessBuilder builder) throws IOException;
    }

    /** Validated fingerprints and final outputs that a task generated, kept for resume checks. */
    public record GeneratedOutputs(Map<Path, JsonObject> fingerprints, List<Path> outputs) {
    }

    /** One started attempt of a task; its results are logged under that attempt number. */
    public static final class Attempt {
        /**
         * The log whose lock guards every call made through this handle.
         */
        private final PipelineRunLog log;
        private final PublishableTask task;
        /**
         * Fixed when the attempt starts, so results stay tied to it after later retries.
         */
        private final int attempt;

        /**
         * Package-private; instances come from startAttempt.
         */
        Attempt(final PipelineRunLog log, final PublishableTask task, final int attempt) {
            this.log = log;
            this.task = task;
            this.attempt = attempt;
        }

        public int attempt() {
            return attempt;
        }

        public boolean succeeded(final Map<String, Object> result, final long elapsedMillis, final boolean independentOutputVerified) {
            // emitSuccess does not lock, so this takes the same monitor the log's synchronized
            // methods use.
            synchronized (log) {
                return log.emitSuccess(task, result, elapsedMillis, independentOutputVerified, attempt);
            }
        }

        public void failed(final Throwable throwable, final long elapsedMillis) {
            // Same lock as succeeded, with the failure logged under this handle's attempt number.
            synchronized (log) {
                log.emitFailure(task, throwable, elapsedMillis, attempt);
            }
        }
    }
}
