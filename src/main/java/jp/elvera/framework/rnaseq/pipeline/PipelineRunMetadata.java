/*
 * Turns a stream of pipeline log events into two JSON snapshots of one run and writes them into
 * the run directory. A RUN_STARTED event builds the fixed run description and the mutable state
 * tree; each later event goes through applyEvent, and task or cleanup events with a task_id also
 * go through applyTaskEvent and recordArtifacts. Samples, tasks, artifacts, tools and per-sample
 * stage checkpoints live in shared JsonObjects that are attached to the state tree once and then
 * changed in place. Once RUN_DIRECTORY_CREATED has been seen, every recorded event rewrites
 * state.json through a temporary file and the replacer. run.json is written once and afterwards
 * only checked. Any sign that either file was changed by someone else stops all recording.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds structured run metadata from log events and persists it as run.json and state.json.
 */
public final class PipelineRunMetadata {

    private static final Logger logger = Logger.getLogger(PipelineRunMetadata.class.getName());
    /**
     * Nulls are serialized, so properties stored as JSON null, such as a task's missing sample_id,
     * still appear in the files. Output is pretty-printed, and HTML characters are left unescaped.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create();
    /**
     * Detail arrays that recordArtifacts reads as artifact lists, in this order. Each array name
     * also becomes a role flag on the artifact.
     */
    private static final List<String> artifactRoleKeys = List.of(
            "inputs", "outputs", "deletion_targets", "staged_outputs");

    /**
     * Absolute and normalized, so path prefix tests and relativize in recordArtifacts compare like
     * with like.
     */
    private final Path runDirectory;
    /**
     * Built once by initRun and written only on the first persist. After that, persist compares
     * the file on disk against it.
     */
    private final JsonObject runJson = new JsonObject();
    /**
     * Mutable run state; receives a new revision number for every accepted event.
     */
    private final JsonObject stateJson = new JsonObject();
    /**
     * The next five objects are attached to stateJson by reference in initRun. Changes made to
     * them later show up in state.json without being added again.
     */
    private final JsonObject taskJson = new JsonObject();
    /**
     * Keyed by generated sample ids such as sample-0001.
     */
    private final JsonObject samplesJson = new JsonObject();
    /**
     * Keyed by generated artifact ids such as artifact-1; artifactIdsByPath indexes these entries
     * by normalized absolute path.
     */
    private final JsonObject artifactsJson = new JsonObject();
    private final JsonObject toolsJson = new JsonObject();
    /**
     * Per-sample stage checkpoints, keyed by the sample value taken from log or details rather
     * than by generated sample id.
     */
    private final JsonObject sampleStagesJson = new JsonObject();
    /**
     * Insertion-ordered, so its size gives the next sequential sample number.
     */
    private final Map<String, String> sampleIdsByName = new LinkedHashMap<>();
    private final Map<String, String> artifactIdsByPath = new LinkedHashMap<>();
    private final PipelineRunMetadata$Replacer replacer;

    /**
     * started is set once RUN_STARTED has been applied. stopped blocks all later events.
     * failureLogged keeps the severe log to a single entry per recorder.
     */
    private boolean started, runDirectoryCreated, stopped, failureLogged;
    private long revision;
    /**
     * Exact bytes last written for each file, compared against the disk before every rewrite; null
     * until the file has been written by this instance.
     */
    private byte[] lastRunJsonBytes, lastStateJsonBytes;

    /**
     * Uses an atomic move that replaces the target, so readers see either the old snapshot or the
     * new one.
     */
    public PipelineRunMetadata(Path runDirectory) {
        this(runDirectory, (source, target) -> Files.move(source, target,
                StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING));
    }

    /**
     * Lets callers supply the move step, which writeAtomically retries on FileSystemException.
     */
    public PipelineRunMetadata(Path runDirectory, PipelineRunMetadata$Replacer replacer) {
        this.runDirectory = runDirectory.toAbsolutePath().normalize();
        this.replacer = replacer;
    }

    /**
     * Returns deep copies of the stored validation records for the given inputs that are known
     * artifacts, have a validation record and are marked reusable. Inputs are looked up by
     * normalized absolute path, and unknown paths are skipped. The result keeps input order and
     * may be shorter than the input list.
     */
    public synchronized List<JsonObject> validatedInputs(List<Path> inputs) {
        var result = new ArrayList<JsonObject>();
        for (Path input : inputs) {
            String artifactId = artifactIdsByPath.get(input.toAbsolutePath().normalize().toString());
            JsonObject artifact = artifactId == null ? null : artifactsJson.getAsJsonObject(artifactId);
            if (artifact != null && artifact.has("validation") && artifact.has("reusable")
                    && artifact.get("reusable").getAsBoolean()) {
                result.add(artifact.getAsJsonObject("validation").deepCopy());
            }
        }
        return result;
    }

    /** Applies one log event and persists the snapshots once the run directory has been created. */
    public synchronized boolean record(JsonObject log) {
        // Return value: false once stopped; true for MESSAGE without any change; false before
        // RUN_STARTED; otherwise true only if the directory exists and nothing stopped during
        // persist.
        String event = getString(log, "event");
        if (stopped) return false;
        // MESSAGE events are acknowledged but never stored and never advance the revision.
        if ("MESSAGE".equals(event)) return true;
        try {
            if ("RUN_STARTED".equals(event)) {
                // A second RUN_STARTED would build a new run id over the existing state, so it is
                // routed into the catch block, which returns false.
                if (started) throw new IOException("Duplicate RUN_STARTED for one metadata recorder");
                initRun(log);
            }
            // Events that arrive before RUN_STARTED are dropped.
            if (!started) return false;
            // From this event on, every accepted event is persisted.
            if ("RUN_DIRECTORY_CREATED".equals(event)) runDirectoryCreated = true;
            applyEvent(log);
            // Pre-increment makes revision 1 on the first stored event. Example: RUN_STARTED, then
            // RUN_DIRECTORY_CREATED, gives revision 2 in the first state.json written.
            stateJson.addProperty("revision", ++revision);
            stateJson.add("updated_at", log.get("time"));
            stateJson.add("last_log_sequence", log.get("sequence"));
            // Before the directory exists, events only change memory; the first persist then
            // writes everything gathered so far.
            if (runDirectoryCreated) persist();
            return runDirectoryCreated && !stopped;
        } catch (IOException | RuntimeException ex) {
            if (!failureLogged) {
                logger.log(Level.SEVERE, "Cannot persist RNA-seq management files in " + runDirectory, ex);
                failureLogged = true;
            }
            return false;
        }
    }

    /**
     * Fills run and state from the RUN_STARTED details. Those details are deep-copied, so later
     * changes to the log object do not reach the stored configuration.
     */
    private void initRun(JsonObject log) {
        String runId = UUID.randomUUID().toString();
        JsonObject config = log.getAsJsonObject("details").deepCopy();

        var capabilities = new JsonObject();
        // Each capability is derived from the presence or minimum value of a configuration version
        // key. A missing key gives false.
        capabilities.addProperty("resume", config.has("resume_implemented") && config.get("resume_implemented").getAsBoolean());
        capabilities.addProperty("independent_validation", config.has("artifact_validation_version"));
        capabilities.addProperty("bam_validation", config.has("bam_validation_version") && config.get("bam_validation_version").getAsInt() >= 1);
        capabilities.addProperty("stage_output_validation", config.has("artifact_validation_version") && config.get("artifact_validation_version").getAsInt() >= 1);
        capabilities.addProperty("content_checksums", config.has("artifact_validation_version"));
        capabilities.addProperty("cleanup_policy_changed", config.has("cleanup_policy_version") && config.get("cleanup_policy_version").getAsInt() >= 2);
        runJson.addProperty("schema_version", 1);
        runJson.addProperty("run_id", runId);
        runJson.addProperty("run_folder", runDirectory.getFileName().toString());
        // Example: resume_implemented true gives managed_checkpoints. If it is false or missing
        // and cleanup_policy_version is present, the result is managed_execution. Otherwise it is
        // observational_only.
        runJson.addProperty("recording_mode", capabilities.get("resume").getAsBoolean() ? "managed_checkpoints" : config.has("cleanup_policy_version") ? "managed_execution" : "observational_only");
        runJson.add("created_at", log.get("time"));
        runJson.add("configuration", config);
        runJson.add("capabilities", capabilities);
        runJson.addProperty("sample_id_scope", "run_local; cross-run matching not implemented");
        runJson.add("source_runs", new JsonArray());

        JsonArray samples = config.has("samples") ? config.getAsJsonArray("samples") : new JsonArray();
        JsonArray normalizedSamples = new JsonArray();
        boolean pairedEndSamples = config.has("paired_end") && config.get("paired_end").getAsBoolean();
        // Each sample is copied before changes, so the configuration stored in run.json keeps the
        // original entries without ids or roles.
        for (JsonElement sampleElement : samples) {
            JsonObject sample = sampleElement.getAsJsonObject().deepCopy();
            // Registers the sample in samplesJson in configuration order. An empty or missing name
            // gives a null sample_id.
            sample.addProperty("sample_id", sampleId(getString(sample, "sample")));
            JsonArray reads = sample.has("reads_in_order") ? sample.getAsJsonArray("reads_in_order") : new JsonArray();
            for (int readIndex = 0; readIndex < reads.size(); readIndex++) {
                // Read roles follow array position. In paired-end mode the first two reads become
                // R1 and R2; otherwise every read is single.
                reads.get(readIndex).getAsJsonObject().addProperty("role", pairedEndSamples ? "R" + (readIndex + 1) : "single");
            }
            normalizedSamples.add(sample);
        }
        runJson.add("samples", normalizedSamples);

        stateJson.addProperty("schema_version", 1);
        stateJson.addProperty("run_id", runId);
        stateJson.addProperty("run_folder", runDirectory.getFileName().toString());
        stateJson.addProperty("execution_status", "preparing");
        stateJson.addProperty("validation_status", "not_performed");
        stateJson.addProperty("reusable", false);
        // The capabilities are copied for the state, so run and state hold separate objects.
        stateJson.add("capabilities", capabilities.deepCopy());
        stateJson.add("samples", samplesJson);
        stateJson.add("tasks", taskJson);
        stateJson.add("artifacts", artifactsJson);
        stateJson.add("tools", toolsJson);
        stateJson.add("sample_stages", sampleStagesJson);
        // Set last, so record treats the run as started only after every field above has been
        // filled.
        started = true;
    }

    /**
     * Gives each distinct sample name a stable id within this run and creates its samplesJson
     * entry on first sight. Returns null for a null or empty name.
     */
    private String sampleId(String sampleName) {
        if (sampleName == null || sampleName.isEmpty()) return null;
        return sampleIdsByName.computeIfAbsent(sampleName, name -> {
            // The size is read before the new key is inserted. The first name becomes sample-0001
            // and the third new name sample-0003.
            String id = String.format("sample-%04d", sampleIdsByName.size() + 1);
            var sample = new JsonObject();
            sample.addProperty("sample_id", id);
            sample.addProperty("name", name);
            sample.add("task_ids", new JsonArray());
            samplesJson.add(id, sample);
            return id;
        });
    }

    /**
     * Applies the run-level effects of one event, after routing task events and recording tool
     * events.
     */
    private void applyEvent(JsonObject log) {
        String event = getString(log, "event");
        JsonObject details = log.getAsJsonObject("details");
        // Only TASK_ and CLEANUP_ events that carry a task_id reach the per-task logic. Other
        // events with those prefixes fall through to the switch below.
        if (getString(log, "task_id") != null && (event.startsWith("TASK_") || event.startsWith("CLEANUP_"))) {
            applyTaskEvent(log);
        }
        // Keeps one entry per tool name. Each later TOOL_ event for that name replaces the whole
        // entry.
        if (event.startsWith("TOOL_") && details.has("tool")) {
            var tool = details.deepCopy();
            tool.addProperty("last_event", event);
            tool.add("observed_at", log.get("time"));
            toolsJson.add(getString(details, "tool"), tool);
        }
        switch (event) {
            case "RUN_SUCCEEDED" -> {
                stateJson.addProperty("execution_status", "succeeded");
                // Finished runs drop current_task_id, so no task is reported as running.
                stateJson.remove("current_task_id");
                stateJson.add("ended_at", log.get("time"));
            }
            case "RUN_COMPLETED_WITH_EXCLUSIONS" -> {
                stateJson.addProperty("execution_status", "completed_with_exclusions");
                stateJson.add("completion", details.deepCopy());
                stateJson.remove("current_task_id");
                stateJson.add("ended_at", log.get("time"));
            }
            // Unlike the success cases, a failed run keeps current_task_id.
            case "RUN_FAILED" -> {
                stateJson.addProperty("execution_status", "failed");
                stateJson.add("failure", details.deepCopy());
                stateJson.add("ended_at", log.get("time"));
            }
            case "FINAL_CLEANUP_PLANNED", "FINAL_CLEANUP_PLAN_DEFERRED" -> {
                stateJson.add("final_cleanup", details.deepCopy());
                // The copy just stored is annotated in place with the event name, so planned and
                // deferred cleanup can be told apart.
                stateJson.getAsJsonObject("final_cleanup").addProperty("last_event", event);
            }
            case "FINAL_CLEANUP_EXECUTION" -> stateJson.add("final_cleanup_execution", details.deepCopy());
            case "FINAL_CLEANUP_RELOCATIONS" -> {
                // PipelineArtifactLocations.rewrite works on the state tree. The path index is
                // then rebuilt from each artifact's current path field, so later lookups by path
                // find the rewritten locations.
                new PipelineArtifactLocations(runDirectory.getParent()).rewrite(stateJson);
                artifactIdsByPath.clear();
                for (var entry : artifactsJson.entrySet()) {
                    artifactIdsByPath.put(getString(entry.getValue().getAsJsonObject(), "path"), entry.getKey());
                }
            }
            case "RUN_STOPPED", "RUN_CLOSED", "RUN_PAUSED" -> {
                // Maps RUN_PAUSED to paused, RUN_STOPPED to stopped and RUN_CLOSED to closed.
                stateJson.addProperty("execution_status", event.equals("RUN_PAUSED") ? "paused" : event.equals("RUN_STOPPED") ? "stopped" : "closed");
                stateJson.remove("current_task_id");
                stateJson.add("last_interruption", details.deepCopy());
                if (details.has("cleanup_complete")) {
                    stateJson.add("cleanup_complete", details.get("cleanup_complete"));
                }
            }
            case "PAUSE_REQUESTED" -> { stateJson.addProperty("manual_request", "pause"); stateJson.addProperty("execution_status", "pausing"); }
            case "STOP_REQUESTED", "CLOSE_REQUESTED" -> { stateJson.addProperty("manual_request", event.equals("STOP_REQUESTED") ? "stop" : "close"); stateJson.addProperty("execution_status", "stopping"); }
            // Resuming clears the pending request, so a later cancellation is no longer reported
            // as paused.
            case "RESUME_REQUESTED" -> { stateJson.remove("manual_request"); stateJson.addProperty("execution_status", "resuming"); }
            case "WORKING_DIRECTORY_DELETE_REQUESTED" -> stateJson.addProperty("execution_status", "directory_deletion_requested");
            case "SAM_DELETED", "SAM_DELETE_DEFERRED" -> {
                stateJson.add("last_sam_deletion", details.deepCopy());
                stateJson.addProperty("last_sam_deletion_status", "SAM_DELETED".equals(event) ? "deleted" : "deferred");
                if ("SAM_DELETED".equals(event) && details.has("path")) {
                    // Normalizes the reported path the same way recordArtifacts does, so an
                    // artifact recorded under a relative or unnormalized spelling still matches.
                    String artifactId = artifactIdsByPath.get(Path.of(getString(details, "path")).toAbsolutePath().normalize().toString());
                    if (artifactId != null) artifactsJson.getAsJsonObject(artifactId).addProperty("deletion_observation", "deleted_after_validation");
                }
            }
            // Stores the resume plan per sample, seeds that sample's stage checkpoints from the
            // plan, and collects distinct source directories.
            case "SAMPLE_RESUME_PLANNED" -> {
                if (!stateJson.has("resume_plans")) stateJson.add("resume_plans", new JsonObject());
                stateJson.getAsJsonObject("resume_plans").add(getString(details, "sample"), details.deepCopy());
                if (details.has("stages")) sampleStagesJson.add(getString(details, "sample"), details.get("stages").deepCopy());
                String sourceRun = getString(details, "source_directory");
                if (sourceRun != null && !sourceRun.isEmpty()) {
                    if (!stateJson.has("source_runs")) stateJson.add("source_runs", new JsonArray());
                    JsonArray sourceRuns = stateJson.getAsJsonArray("source_runs");
                    boolean existing = false;
                    // Linear scan for duplicates; an equal source directory is added only once.
                    for (JsonElement value : sourceRuns) existing |= sourceRun.equals(value.getAsString());
                    if (!existing) sourceRuns.add(sourceRun);
                }
            }
            case "SAMPLE_INVALID_INPUT" -> {
                if (!stateJson.has("invalid_inputs")) stateJson.add("invalid_inputs", new JsonObject());
                stateJson.getAsJsonObject("invalid_inputs").add(getString(details, "sample"), details.deepCopy());
                // A sample with invalid input loses all its stage checkpoints, so none of them can
                // be offered for reuse.
                sampleStagesJson.remove(getString(details, "sample"));
            }
            case "VCF_INVALID_INPUT_HISTORY" -> {
                if (!stateJson.has("historical_invalid_inputs")) stateJson.add("historical_invalid_inputs", new JsonArray());
                // JsonArray.contains compares elements by value, so an identical history entry is
                // stored only once.
                if (!stateJson.getAsJsonArray("historical_invalid_inputs").contains(details)) stateJson.getAsJsonArray("historical_invalid_inputs").add(details.deepCopy());
            }
            case "VCF_HISTORY_CLEANUP_FINISHED" -> {
                stateJson.add("vcf_history_cleanup", details.deepCopy());
                // True only when history_cleanup is exactly "complete"; a missing value gives
                // false.
                stateJson.addProperty("history_cleanup_complete", "complete".equals(getString(details, "history_cleanup")));
            }
            case "RESUME_CONTEXT" -> {
                // When a previous context exists, the checkpoints are filtered against it before
                // it is replaced. On the first RESUME_CONTEXT the context is just stored.
                if (stateJson.has("resume_context")) {
                    JsonObject previous = stateJson.getAsJsonObject("resume_context");
                    // Iterates over copied key sets because entries are removed during the loops.
                    for (String sample : List.copyOf(sampleStagesJson.keySet())) {
                        // Whole-sample comparison is done by PipelineResumeContext.sameSample. If
                        // it reports a difference, every checkpoint of that sample is dropped.
                        if (!PipelineResumeContext.sameSample(previous.getAsJsonObject("samples").getAsJsonObject(sample), details.getAsJsonObject("samples").getAsJsonObject(sample))) {
                            sampleStagesJson.remove(sample);
                        } else {
                            JsonObject stages = sampleStagesJson.getAsJsonObject(sample);
                            for (String stage : List.copyOf(stages.keySet())) {
                                var previousSignature = previous.getAsJsonObject("stage_signatures").get(stage);
                                var currentSignature = details.getAsJsonObject("stage_signatures").get(stage);
                                // A stage survives only if both contexts hold equal signatures for
                                // it. Example: fastp signed "a" before and "b" now is removed; a
                                // stage with no signature on either side is also removed.
                                if (previousSignature == null || currentSignature == null || !previousSignature.equals(currentSignature)) {
                                    stages.remove(stage);
                                }
                            }
                        }
                    }
                }
                stateJson.add("resume_context", details.deepCopy());
            }
            case "AUTO_RETRY_STATE" -> stateJson.add("automatic_retry", details.deepCopy());
            // Each tool's SWITCHED and POLICY events write the same policy key, so whichever
            // arrives last wins. SELECTED events are kept separately as the last execution.
            case "FASTP_MODE_SWITCHED" -> stateJson.add("fastp_mode_policy", details.deepCopy());
            case "FASTP_MODE_POLICY" -> stateJson.add("fastp_mode_policy", details.deepCopy());
            case "FASTP_MODE_SELECTED" -> stateJson.add("fastp_last_execution", details.deepCopy());
            case "BAM_MODE_SWITCHED" -> stateJson.add("bam_mode_policy", details.deepCopy());
            case "BAM_MODE_POLICY" -> stateJson.add("bam_mode_policy", details.deepCopy());
            case "BAM_MODE_SELECTED" -> stateJson.add("bam_last_execution", details.deepCopy());
            case "HISAT2_MODE_SWITCHED" -> stateJson.add("hisat2_mode_policy", details.deepCopy());
            case "HISAT2_MODE_POLICY" -> stateJson.add("hisat2_mode_policy", details.deepCopy());
            case "HISAT2_MODE_SELECTED" -> stateJson.add("hisat2_last_execution", details.deepCopy());
            case "KALLISTO_MODE_SWITCHED" -> stateJson.add("kallisto_mode_policy", details.deepCopy());
            case "KALLISTO_MODE_POLICY" -> stateJson.add("kallisto_mode_policy", details.deepCopy());
            case "KALLISTO_MODE_SELECTED" -> stateJson.add("kallisto_last_execution", details.deepCopy());
            // Error stops are reported as failed, but current_task_id is left in place here,
            // unlike the automatic-retry stop below.
            case "RUN_ERROR_STOPPED" -> {
                stateJson.addProperty("execution_status", "failed");
                stateJson.add("cleanup_complete", details.get("cleanup_complete"));
                stateJson.add("last_interruption", details.deepCopy());
            }
            case "RUN_AUTO_RETRY_STOPPED" -> {
                stateJson.addProperty("execution_status", "waiting_for_retry");
                stateJson.add("cleanup_complete", details.get("cleanup_complete"));
                stateJson.add("last_interruption", details.deepCopy());
                stateJson.remove("current_task_id");
            }
            default -> {
            }
        }
    }

    /**
     * Creates the task entry on its first event, then updates the attempt named by the log.
     * Task-level fields change only when that attempt is the latest one seen.
     */
    private void applyTaskEvent(JsonObject log) {
        String taskId = getString(log, "task_id");
        String event = getString(log, "event");
        JsonObject details = log.getAsJsonObject("details");
        JsonObject task = taskJson.getAsJsonObject(taskId);
        if (task == null) {
            task = new JsonObject();
            task.addProperty("task_id", taskId);
            // task_class keeps the raw task name, while stage is its mapped group name from
            // stageName.
            task.add("task_class", log.get("task"));
            task.addProperty("stage", stageName(getString(log, "task")));
            String sampleId = sampleId(getString(log, "sample"));
            task.addProperty("sample_id", sampleId);
            task.addProperty("execution_status", "planned");
            task.addProperty("validation_status", "not_performed");
            task.addProperty("reusable", false);
            task.add("attempts", new JsonObject());
            taskJson.add(taskId, task);
            // Links the task to its sample only at creation, so each task id appears once in
            // task_ids.
            if (sampleId != null) samplesJson.getAsJsonObject(sampleId).getAsJsonArray("task_ids").add(taskId);
        }
        task.addProperty("last_event", event);
        task.add("last_log_sequence", log.get("sequence"));
        // Artifacts are recorded before the TASK_PLANNED return, so files named in a plan are
        // indexed too.
        recordArtifacts(details, log, taskId);

        if ("TASK_PLANNED".equals(event)) {
            task.add("plan", details.deepCopy());
            return;
        }

        // A missing attempt field counts as attempt 0. Attempts are stored under the decimal
        // string of their number.
        int attemptNumber = log.has("attempt") ? log.get("attempt").getAsInt() : 0;
        JsonObject attempts = task.getAsJsonObject("attempts");
        JsonObject attemptJson = attempts.getAsJsonObject(String.valueOf(attemptNumber));
        if (attemptJson == null) {
            attemptJson = new JsonObject();
            attemptJson.addProperty("attempt", attemptNumber);
            attempts.add(String.valueOf(attemptNumber), attemptJson);
        }
        // An event belongs to the current attempt when its number is at least the highest seen so
        // far. Example: with last_attempt 2, a late event for attempt 1 updates only attempt 1's
        // record.
        boolean currentAttempt = !task.has("last_attempt") || attemptNumber >= task.get("last_attempt").getAsInt();
        if (currentAttempt) {
            task.addProperty("last_attempt", attemptNumber);
        }
        switch (event) {
            case "CLEANUP_STARTED", "CLEANUP_RETURNED" -> {
                attemptJson.addProperty("cleanup_status", event.equals("CLEANUP_STARTED") ? "started" : "returned");
                attemptJson.add(event.equals("CLEANUP_STARTED") ? "cleanup_before" : "cleanup_after", details.deepCopy());
            }
            case "CLEANUP_DEFERRED" -> {
                attemptJson.addProperty("cleanup_status", "deferred");
                attemptJson.add("cleanup_deferred", details.deepCopy());
            }
            case "TASK_OUTPUTS_READY" -> {
                // Only the hisat2, kallisto and stringtie stages record an unvalidated checkpoint
                // as soon as the tool returns normally. This needs files and result in the
                // details.
                if (currentAttempt && List.of("hisat2", "kallisto", "stringtie").contains(getString(task, "stage"))
                        && details.has("tool_returned_normally") && details.get("tool_returned_normally").getAsBoolean()) {
                    attemptJson.addProperty("validation_status", "pending");
                    // The task's validation is reset to pending, so reusability waits for a later
                    // TASK_VALIDATED.
                    task.addProperty("validation_status", "pending");
                    task.addProperty("reusable", false);
                    String sampleId = getString(log, "sample");
                    if (sampleId != null) {
                        if (!sampleStagesJson.has(sampleId)) sampleStagesJson.add(sampleId, new JsonObject());
                        var checkpoint = new JsonObject();
                        checkpoint.addProperty("stage", getString(task, "stage"));
                        checkpoint.addProperty("source_directory", runDirectory.toString());
                        checkpoint.add("source_run_id", runJson.get("run_id"));
                        checkpoint.add("completed_at", log.get("time"));
                        checkpoint.addProperty("checkpoint_status", "generated_unvalidated");
                        checkpoint.addProperty("reusable", false);
                        checkpoint.addProperty("task_id", taskId);
                        checkpoint.addProperty("attempt", attemptNumber);
                        checkpoint.add("outputs", details.get("files").deepCopy());
                        checkpoint.add("result", details.get("result").deepCopy());
                        // Replaces any earlier checkpoint for this stage of the sample.
                        sampleStagesJson.getAsJsonObject(sampleId).add(getString(task, "stage"), checkpoint);
                    }
                }
            }
            case "TASK_OUTPUTS_REJECTED" -> {
                attemptJson.addProperty("validation_status", "failed");
                if (currentAttempt) task.addProperty("validation_status", "failed");
                String sampleId = getString(log, "sample");
                if (sampleId != null && sampleStagesJson.has(sampleId)) {
                    JsonObject stages = sampleStagesJson.getAsJsonObject(sampleId);
                    String stage = getString(task, "stage");
                    JsonObject stageJson = stages.getAsJsonObject(stage);
                    // The checkpoint is removed only if it is still unvalidated and came from this
                    // same task and attempt. A validated checkpoint, or one from another attempt,
                    // is kept.
                    if (stageJson != null && "generated_unvalidated".equals(getString(stageJson, "checkpoint_status"))
                            && taskId.equals(getString(stageJson, "task_id")) && stageJson.get("attempt").getAsInt() == attemptNumber) {
                        stages.remove(stage);
                    }
                }
            }
            case "TASK_STARTED" -> {
                attemptJson.addProperty("execution_status", "running");
                attemptJson.add("started_at", log.get("time"));
                attemptJson.add("start", details.deepCopy());
                // Starting the current attempt resets the task's validation and reusability, marks
                // the run running, and clears any earlier end time.
                if (currentAttempt) {
                    task.addProperty("validation_status", "not_performed");
                    task.addProperty("reusable", false);
                    stateJson.addProperty("execution_status", "running");
                    stateJson.addProperty("current_task_id", taskId);
                    stateJson.remove("ended_at");
                }
            }
            case "TASK_INTERRUPTED" -> {
                String current = getString(attemptJson, "execution_status");
                // An interruption does not overwrite a terminal attempt status, though its details
                // are still recorded.
                if (!List.of("cancelled", "succeeded", "failed").contains(current == null ? "" : current)) {
                    attemptJson.addProperty("execution_status", "interrupted");
                }
                attemptJson.add("interruption", details.deepCopy());
            }
            case "TASK_SUCCEEDED", "TASK_FAILED", "TASK_CANCELLED" -> {
                attemptJson.addProperty("execution_status", event.equals("TASK_SUCCEEDED") ? "succeeded" : event.equals("TASK_FAILED") ? "failed" : "cancelled");
                attemptJson.add("ended_at", log.get("time"));
                attemptJson.add("finish", details.deepCopy());
                if (currentAttempt) {
                    // Clears current_task_id only if it still names this task; another task
                    // started since is left alone.
                    if (taskId.equals(getString(stateJson, "current_task_id"))) stateJson.remove("current_task_id");
                    if (event.equals("TASK_FAILED")) stateJson.addProperty("execution_status", "failed");
                    if (event.equals("TASK_CANCELLED")) {
                        // A cancellation after a pause request counts as paused rather than
                        // cancelled.
                        stateJson.addProperty("execution_status",
                                "pause".equals(getString(stateJson, "manual_request")) ? "paused" : "cancelled");
                    }
                    // Reusability needs TASK_VALIDATED to have marked this attempt passed before
                    // TASK_SUCCEEDED arrives.
                    if (event.equals("TASK_SUCCEEDED") && "passed".equals(getString(attemptJson, "validation_status"))) {
                        task.addProperty("reusable", true);
                        for (var artifactEntry : artifactsJson.entrySet()) {
                            JsonObject artifact = artifactEntry.getValue().getAsJsonObject();
                            // Only artifacts last observed by this task and individually validated
                            // become reusable.
                            if (taskId.equals(getString(artifact, "observed_by_task")) && "passed".equals(getString(artifact, "validation_status"))) {
                                artifact.addProperty("reusable", true);
                            }
                        }
                        String sampleId = getString(log, "sample");
                        String stage = getString(task, "stage");
                        // A successful recovery task patches the support stage's checkpoint. The
                        // output at support_output_index is replaced by the first validated file,
                        // and the checkpoint is flagged as recovered.
                        if ("PipelineRecoverSupportTask".equals(getString(log, "task")) && sampleId != null && sampleStagesJson.has(sampleId)) {
                            JsonObject recovery = details.getAsJsonObject("result");
                            String supportStage = getString(recovery, "support_stage");
                            JsonObject support = sampleStagesJson.getAsJsonObject(sampleId).getAsJsonObject(supportStage);
                            JsonElement file = attemptJson.getAsJsonObject("validation").getAsJsonArray("files").get(0).deepCopy();
                            support.getAsJsonArray("outputs").set(recovery.get("support_output_index").getAsInt(), file);
                            support.addProperty("support_recovered", true);
                        }
                        // Stages listed in PipelineResumeContext.STAGES get a validated
                        // checkpoint. It replaces the unvalidated one written at
                        // TASK_OUTPUTS_READY.
                        if (sampleId != null && PipelineResumeContext.STAGES.contains(stage) && attemptJson.has("validation")) {
                            if (!sampleStagesJson.has(sampleId)) sampleStagesJson.add(sampleId, new JsonObject());
                            var checkpoint = new JsonObject();
                            checkpoint.addProperty("stage", stage);
                            checkpoint.addProperty("source_directory", runDirectory.toString());
                            checkpoint.add("source_run_id", runJson.get("run_id"));
                            checkpoint.add("completed_at", log.get("time"));
                            checkpoint.add("outputs", attemptJson.getAsJsonObject("validation").get("files").deepCopy());
                            checkpoint.add("validation", attemptJson.get("validation").deepCopy());
                            checkpoint.add("result", details.has("result") ? details.get("result").deepCopy() : new JsonObject());
                            sampleStagesJson.getAsJsonObject(sampleId).add(stage, checkpoint);
                        }
                    }
                }
            }
            case "TASK_VALIDATED" -> {
                attemptJson.addProperty("validation_status", "passed");
                attemptJson.add("validation", details.deepCopy());
                if (currentAttempt) {
                    task.addProperty("validation_status", "passed");
                }
                // Each validated file is matched to a known artifact by normalized path. Files
                // that were never recorded as artifacts are skipped.
                if (details.has("files")) {
                    for (JsonElement fileElement : details.getAsJsonArray("files")) {
                        JsonObject file = fileElement.getAsJsonObject();
                        String path = getString(file, "path");
                        String artifactId = artifactIdsByPath.get(Path.of(path).toAbsolutePath().normalize().toString());
                        if (artifactId == null) continue;
                        JsonObject artifact = artifactsJson.getAsJsonObject(artifactId);
                        artifact.addProperty("validation_status", "passed");
                        artifact.add("validation", file.deepCopy());
                    }
                }
            }
            default -> {
            }
        }
        // The task status copies the attempt status only for the current attempt. Events that set
        // no attempt status, such as cleanup events, leave the task status as it is.
        if (currentAttempt && attemptJson.has("execution_status")) {
            task.add("execution_status", attemptJson.get("execution_status"));
        }
    }

    /**
     * Indexes every path named under the role arrays of the details, creating artifact entries on
     * first sight and merging roles across events.
     */
    private void recordArtifacts(JsonObject details, JsonObject log, String taskId) {
        for (String role : artifactRoleKeys) {
            if (!details.has(role)) continue;
            for (JsonElement element : details.getAsJsonArray(role)) {
                // An element may be a bare path string or an object with a path field. An object
                // with no path is skipped.
                String rawPath = element.isJsonObject() ? getString(element.getAsJsonObject(), "path") : element.getAsString();
                if (rawPath == null) continue;
                Path artifactPath = Path.of(rawPath).toAbsolutePath().normalize();
                // One id per normalized absolute path. The number is the map size before insertion
                // plus one, so the first new path becomes artifact-1.
                String artifactId = artifactIdsByPath.computeIfAbsent(artifactPath.toString(),
                        ignored -> "artifact-" + (artifactIdsByPath.size() + 1));
                JsonObject artifact = artifactsJson.getAsJsonObject(artifactId);
                if (artifact == null) {
                    artifact = new JsonObject();
                    artifact.addProperty("artifact_id", artifactId);
                    artifact.addProperty("path", artifactPath.toString());
                    if (artifactPath.startsWith(runDirectory)) {
                        // Stored with forward slashes on any platform. Example: run directory
                        // /data/run1 and artifact /data/run1/bam/a.bam give bam/a.bam.
                        artifact.addProperty("run_relative_path", runDirectory.relativize(artifactPath).toString().replace('\\', '/'));
                    }
                    artifact.addProperty("validation_status", "not_performed");
                    artifact.addProperty("reusable", false);
                    artifact.add("roles", new JsonObject());
                    artifactsJson.add(artifactId, artifact);
                }
                artifact.getAsJsonObject("roles").addProperty(role, true);
                // Only object elements carry observation data; bare strings only add the role.
                if (element.isJsonObject()) {
                    artifact.add("last_observation", element.deepCopy());
                    artifact.add("observed_at", log.get("time"));
                    artifact.addProperty("observed_by_task", taskId);
                    artifact.add("last_log_sequence", log.get("sequence"));
                    if (role.equals("deletion_targets")) {
                        JsonObject target = element.getAsJsonObject();
                        // No exists field gives unknown, true gives still_present, and false gives
                        // observed_absent.
                        artifact.addProperty("deletion_observation", !target.has("exists") ? "unknown" : target.get("exists").getAsBoolean() ? "still_present" : "observed_absent");
                    }
                }
            }
        }
    }

    /**
     * Writes the snapshots, or stops recording without an error if the run directory is gone or is
     * a symbolic link.
     */
    private void persist() throws IOException {
        if (!Files.isDirectory(runDirectory, LinkOption.NOFOLLOW_LINKS)) {
            stopped = true;
            return;
        }
        Path runFile = runDirectory.resolve("run.json");
        Path stateFile = runDirectory.resolve("state.json");
        // Both files are checked before either is written, so a foreign change to either one stops
        // recording before anything is overwritten.
        checkUnchanged(runFile, lastRunJsonBytes);
        checkUnchanged(stateFile, lastStateJsonBytes);
        // run.json is written only on the first successful persist. After that it is only checked
        // against these bytes.
        if (lastRunJsonBytes == null) {
            byte[] bytes = toBytes(runJson);
            writeAtomically(runFile, bytes);
            lastRunJsonBytes = bytes;
        }
        byte[] bytes = toBytes(stateJson);
        writeAtomically(stateFile, bytes);
        lastStateJsonBytes = bytes;
    }

    /**
     * Allows a write only if the file is exactly as this instance last left it. A first write is
     * allowed only if no file exists yet.
     */
    private void checkUnchanged(Path file, byte[] previous) throws IOException {
        boolean exists = Files.exists(file, LinkOption.NOFOLLOW_LINKS);
        if (previous == null && !exists) return;
        // Cheap checks first: a file that already exists before the first write, or that has
        // vanished, is no longer a regular file, or has changed in size, is refused without
        // reading it.
        if (previous == null || !exists || !Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)
                || Files.size(file) != previous.length) {
            stopped = true;
            throw new IOException("Management file already exists or was changed externally; refusing to overwrite: " + file);
        }
        try (InputStream input = Files.newInputStream(file)) {
            // Reads one byte beyond the expected length, so a file that grew after the size check
            // still fails the comparison.
            if (Arrays.equals(previous, input.readNBytes(previous.length + 1))) return;
        }
        // Setting stopped before throwing makes every later record call return false at once.
        stopped = true;
        throw new IOException("Management file already exists or was changed externally; refusing to overwrite: " + file);
    }

    private void writeAtomically(Path target, byte[] bytes) throws IOException {
        // The temporary file is created in the run directory, so the move stays on one file
        // system, as an atomic move requires.
        Path temp = Files.createTempFile(runDirectory, ".subio-metadata-", ".tmp");
        try {
            try (FileChannel channel = FileChannel.open(temp, StandardOpenOption.WRITE)) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                while (buffer.hasRemaining()) channel.write(buffer);
                // Flushes data and metadata to storage before the rename makes the new content
                // visible.
                channel.force(true);
            }
            // Tries the replacement at most four times, sleeping 10, 20 and then 30 ms between
            // tries. It gives up early if the temporary file has disappeared or the thread is
            // interrupted.
            for (int attempt = 0;; attempt++) {
                try {
                    replacer.replace(temp, target);
                    return;
                } catch (FileSystemException ex) {
                    if (attempt >= 3 || !Files.exists(temp) || Thread.currentThread().isInterrupted()) throw ex;
                    try {
                        Thread.sleep(10L * (attempt + 1));
                    } catch (InterruptedException interrupted) {
                        // Restores the interrupt flag before reporting it as an IO failure.
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Interrupted while replacing management snapshot: " + target);
                    }
                }
            }
        } finally {
            // After a successful move the temporary file no longer exists, so this only removes
            // leftovers from failed attempts.
            Files.deleteIfExists(temp);
        }
    }

    /**
     * Adds a trailing newline. These exact bytes are what checkUnchanged later compares against
     * the disk.
     */
    private static byte[] toBytes(JsonObject json) {
        return (gson.toJson(json) + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Maps a task name to its stage group. Some groups cover several tasks; both count tasks map
     * to sample_counts. A null name gives unknown, and an unlisted one gives other.
     */
    private static String stageName(String taskName) {
        if (taskName == null) return "unknown";
        return switch (taskName) {
            case "CreateWorkingDirectoryTask" -> "create_directory";
            case "RecordRunVersionsTask" -> "record_tool_versions";
            case "PipelineValidateInputTask" -> "input_validation";
            case "FastpTask" -> "fastp";
            case "Sam2BamTask", "PipelineReindexTask" -> "sam_to_bam";
            case "KallistoTask", "KallistoCompressionTask" -> "kallisto";
            case "Hisat2Task" -> "hisat2";
            case "KallistoGeneCountsTask" -> "sample_counts";
            case "StringTieTask", "StringTieCompressionTask" -> "stringtie";
            case "ExportCountAndTpmTask" -> "sample_counts";
            case "MergeTask" -> "merge_counts";
            case "WriteProcessResultTask" -> "write_summary";
            case "DeleteFileTask" -> "delete_files";
            case "GzipTask" -> "gzip";
            case "CollectVersionInformationTask" -> "collect_tool_versions";
            case "WriteVersionLogTask" -> "write_versions";
            case "PipelineFinalCleanupTask" -> "final_cleanup_execution";
            case "PipelineFinalCleanupPlanTask" -> "final_cleanup_plan";
            default -> "other";
        };
    }

    /**
     * Returns null for a missing property or a JSON null. Gson's getAsString throws for objects
     * and arrays, and that error ends up in record's catch block.
     */
    private static String getString(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
