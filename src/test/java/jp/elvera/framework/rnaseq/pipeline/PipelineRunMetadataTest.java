/*
 * Tests the files PipelineRunLog keeps next to the event log. run.json is written when the run
 * starts and keeps the same bytes afterwards. state.json is rewritten after each event with a
 * rising revision, task records with attempts, artifacts with their roles and per-sample stage
 * checkpoints holding output fingerprints. If state.json is changed by someone else, later events
 * return false and leave the file alone. The second test feeds RESUME_CONTEXT events and checks
 * which checkpoints survive when a read that could not be hashed before is hashed now, and when a
 * read changes.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.task.GzipTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineRunMetadataTest {

    /**
     * Parses the run's state.json fresh from disk, so each call sees the latest rewrite.
     */
    private static JsonObject state(Path run) throws Exception {
        return JsonParser.parseString(Files.readString(run.resolve("state.json"))).getAsJsonObject();
    }

    @Test
    void writesRunOnceAndStateAfterEachEventUntilChangedOutside(@TempDir Path root) throws Exception {
        Path run = Files.createDirectory(root.resolve("rna-seq-pipeline.1"));
        Path reads = PipelineTestData.fastq(root.resolve("s1.fastq"), 8, 0);
        Path gz = run.resolve("s1.fastq.gz");
        var log = new PipelineRunLog(run);
        // RUN_STARTED carries the sample list, each read described by PipelineRunLog.file; this
        // becomes the content of run.json.
        log.event("RUN_STARTED", null, Map.of("samples", List.of(Map.of("sample", "s1",
                "reads_in_order", List.of(PipelineRunLog.file(reads)))), "paired_end", false,
                "resume_implemented", true, "artifact_validation_version", 1));
        log.event("RUN_DIRECTORY_CREATED", null, Map.of());
        // These bytes and this revision are the baseline for the checks after the task finishes.
        byte[] runJson = Files.readAllBytes(run.resolve("run.json"));
        long revision = state(run).get("revision").getAsLong();

        var task = new GzipTask("s1", List.of(reads), List.of(gz));
        log.describe(task, "s1", List.of(reads), List.of(gz), List.of());
        log.plan(List.of(task));
        var attempt = log.startAttempt(task);
        Map<String, Object> result = task.call();
        // The validator's result is logged as TASK_VALIDATED before succeeded, and shows up as the
        // attempt's validation_status "passed".
        log.event("TASK_VALIDATED", task, PipelineArtifactValidator.validate(task, List.of(reads), List.of(gz), result));
        assertTrue(attempt.succeeded(result, 10, true));

        assertArrayEquals(runJson, Files.readAllBytes(run.resolve("run.json")));
        JsonObject state = state(run);
        assertTrue(state.get("revision").getAsLong() > revision);
        JsonObject record = state.getAsJsonObject("tasks").getAsJsonObject("task-0001");
        assertEquals("gzip", record.get("stage").getAsString());
        assertEquals("succeeded", record.get("execution_status").getAsString());
        assertTrue(record.get("reusable").getAsBoolean());
        assertEquals("passed", record.getAsJsonObject("attempts").getAsJsonObject("1").get("validation_status").getAsString());
        JsonObject artifacts = state.getAsJsonObject("artifacts");
        // Artifacts are stored under keys other than the path, so the output is found by its
        // "path" field.
        JsonObject output = artifacts.entrySet().stream().map(entry -> entry.getValue().getAsJsonObject())
                .filter(artifact -> artifact.get("path").getAsString().equals(gz.toString())).findFirst().orElseThrow();
        assertTrue(output.getAsJsonObject("roles").get("outputs").getAsBoolean());
        assertTrue(output.get("reusable").getAsBoolean());
        // The gzip checkpoint for s1 holds the output's sha256, equal to a fresh fingerprint of
        // the file.
        JsonArray checkpoint = state.getAsJsonObject("sample_stages").getAsJsonObject("s1")
                .getAsJsonObject("gzip").getAsJsonArray("outputs");
        assertEquals(PipelineBamValidator.fingerprint(gz).get("sha256"), checkpoint.get(0).getAsJsonObject().get("sha256").getAsString());
        // run.json numbers samples as sample-0001 onward in the order they were given.
        assertEquals("sample-0001", JsonParser.parseString(Files.readString(run.resolve("run.json"))).getAsJsonObject()
                .getAsJsonArray("samples").get(0).getAsJsonObject().get("sample_id").getAsString());

        // A state file edited outside is left as it is, and recording stops.
        String edited = Files.readString(run.resolve("state.json")) + " ";
        // A single trailing space is enough to count as an outside edit.
        Files.writeString(run.resolve("state.json"), edited);
        // Both later events are refused, and the edited text is left exactly as written.
        assertFalse(log.event("RUN_SUCCEEDED", null, Map.of()));
        assertFalse(log.event("RUN_FAILED", null, Map.of()));
        assertEquals(edited, Files.readString(run.resolve("state.json")));
    }

    @Test
    void resumeContextKeepsCheckpointsOfAReadHashedOnlyNowAndDropsThoseOfAChangedRead(@TempDir Path root) throws Exception {
        Path run = Files.createDirectory(root.resolve("rna-seq-pipeline.1"));
        Path reads = PipelineTestData.fastq(root.resolve("s1.fastq"), 8, 0);
        var log = new PipelineRunLog(run);
        log.event("RUN_STARTED", null, Map.of());
        log.event("RUN_DIRECTORY_CREATED", null, Map.of());
        // A one-sample request whose single read is the PipelineRunLog.file record of the FASTQ,
        // turned into JSON by Gson.
        JsonObject request = new JsonObject();
        request.add("samples", JsonParser.parseString("[{\"sample\":\"s1\",\"reads_in_order\":[]}]"));
        request.getAsJsonArray("samples").get(0).getAsJsonObject().getAsJsonArray("reads_in_order")
                .add(new com.google.gson.Gson().toJsonTree(PipelineRunLog.file(reads)));
        // The earlier run could not hash the read; it kept only its path, size and time.
        JsonObject earlier = PipelineResumeContext.capture(request, line -> { });
        JsonObject earlierRead = earlier.getAsJsonObject("samples").getAsJsonObject("s1").getAsJsonArray("reads").get(0).getAsJsonObject();
        // Removing sha256 and adding "unavailable" makes the first context look like one that
        // could not hash the read.
        earlierRead.remove("sha256");
        earlierRead.addProperty("unavailable", "java.nio.file.AccessDeniedException");
        // The first context and a resume plan with a gzip stage give s1 a gzip checkpoint.
        log.event("RESUME_CONTEXT", null, Map.of("context", 1, "samples", earlier.get("samples"), "stage_signatures", earlier.get("stage_signatures")));
        log.event("SAMPLE_RESUME_PLANNED", null, Map.of("sample", "s1", "stages", JsonParser.parseString("{\"gzip\":{\"stage\":\"gzip\"}}")));

        // The same unchanged file, now hashed, keeps the gzip checkpoint.
        JsonObject now = PipelineResumeContext.capture(request, line -> { });
        log.event("RESUME_CONTEXT", null, Map.of("context", 2, "samples", now.get("samples"), "stage_signatures", now.get("stage_signatures")));
        assertTrue(state(run).getAsJsonObject("sample_stages").getAsJsonObject("s1").has("gzip"));

        // Rewriting the reads with 9 records changes the file, and the third context removes s1
        // from sample_stages entirely.
        PipelineTestData.fastq(reads, 9, 0);
        JsonObject changed = PipelineResumeContext.capture(request, line -> { });
        log.event("RESUME_CONTEXT", null, Map.of("context", 3, "samples", changed.get("samples"), "stage_signatures", changed.get("stage_signatures")));
        assertFalse(state(run).getAsJsonObject("sample_stages").has("s1"));
    }
}
