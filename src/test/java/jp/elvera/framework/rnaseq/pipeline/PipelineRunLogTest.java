/*
 * Tests PipelineRunLog, which records a run as JSON lines, one object per event, each with a
 * "sequence" starting at 1 and a run_id equal to the run folder's name. Events wait in memory
 * until the run folder exists. Tasks get ids in the order they are planned, and each attempt adds
 * started, succeeded or failed events. finish leaves only run.log.gz, and later events still end
 * up in it. The other tests cover tool version files with their state.json entries, and an
 * analysis lease that keeps a second run out until the first run reports success.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineRunLogTest {

    @Test
    void recordsTaskEventsAsJsonLinesAndAppendsAfterCompression(@TempDir Path root) throws Exception {
        // The run folder is only named here; it is created a few lines on.
        Path run = root.resolve("rna-seq-pipeline.1");
        Path good = PipelineTestData.fastq(root.resolve("good.fastq"), 4, 0);
        Path empty = Files.createFile(root.resolve("empty.fastq"));
        var log = new PipelineRunLog(run);
        // Lines wait in memory until the run folder exists.
        assertFalse(log.event("RUN_STARTED", null, Map.of("samples", List.of())));
        Files.createDirectory(run);
        // Once the folder exists, the buffered line and this one are written, and event returns
        // true.
        assertTrue(log.event("RUN_DIRECTORY_CREATED", null, Map.of("path", run)));
        var valid = new PipelineValidateInputTask("s1", List.of(good));
        var invalid = new PipelineValidateInputTask("s2", List.of(empty));
        // describe links the task to its sample and its input, output and other path lists.
        log.describe(valid, "s1", List.of(good), List.of(), List.of());
        // plan emits one TASK_PLANNED per task in list order, giving task-0001 to the valid task
        // and task-0002 to the invalid one.
        log.plan(List.of(valid, invalid));
        var attempt = log.startAttempt(valid);
        // succeeded takes the task's result map, a count and a flag, and returns true once the
        // record is written.
        assertTrue(attempt.succeeded(Map.<String, Object>copyOf(valid.call()), 3, false));
        var failing = log.startAttempt(invalid);
        // The empty FASTQ makes call throw InvalidInput; failed records the exception class under
        // "details".
        var failure = assertThrows(IOException.class, invalid::call);
        failing.failed(failure, 2);
        log.cancelled(invalid);
        // Each text passed to message becomes its own MESSAGE event, so index 10 carries "second".
        log.message(valid, "stderr", "first", "second");
        // finish compresses the log into run.log.gz and removes run.log.
        log.finish();
        assertFalse(Files.exists(run.resolve("run.log")));
        // This event comes after compression, yet it is read back from run.log.gz as the last
        // line.
        log.event("RUN_SUCCEEDED", null, Map.of());

        List<JsonObject> lines;
        try (InputStream input = new GZIPInputStream(Files.newInputStream(run.resolve("run.log.gz")))) {
            lines = new String(input.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .map(line -> JsonParser.parseString(line).getAsJsonObject()).toList();
        }
        assertEquals(List.of("RUN_STARTED", "RUN_DIRECTORY_CREATED", "TASK_PLANNED", "TASK_PLANNED",
                        "TASK_STARTED", "TASK_SUCCEEDED", "TASK_STARTED", "TASK_FAILED", "TASK_CANCELLED",
                        "MESSAGE", "MESSAGE", "RUN_SUCCEEDED"),
                lines.stream().map(line -> line.get("event").getAsString()).toList());
        // Sequence numbers run 1, 2, 3 and so on without gaps, across the buffered lines and the
        // lines written after compression.
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(i + 1, lines.get(i).get("sequence").getAsInt());
            assertEquals("rna-seq-pipeline.1", lines.get(i).get("run_id").getAsString());
        }
        // Index 5 is the TASK_SUCCEEDED of the first attempt of task-0001.
        JsonObject success = lines.get(5);
        assertEquals("task-0001", success.get("task_id").getAsString());
        assertEquals("s1", success.get("sample").getAsString());
        assertEquals(1, success.get("attempt").getAsInt());
        JsonObject failed = lines.get(7);
        assertEquals("task-0002", failed.get("task_id").getAsString());
        assertEquals(PipelineValidateInputTask.InvalidInput.class.getName(),
                failed.getAsJsonObject("details").get("exception_class").getAsString());
        assertEquals("second", lines.get(10).getAsJsonObject("details").get("text").getAsString());
    }

    @Test
    void recordsToolVersionsOfFastpAndHisat2(@TempDir Path root) throws Exception {
        Path run = Files.createDirectory(root.resolve("rna-seq-pipeline.1"));
        var log = new PipelineRunLog(run);
        log.event("RUN_STARTED", null, Map.of());
        log.event("RUN_DIRECTORY_CREATED", null, Map.of());
        // Runs the installed fastp and hisat2 to capture their version output into
        // tool-versions/<name>.txt.
        log.toolVersion("fastp", Path.of("/usr/bin/fastp"));
        log.toolVersion("hisat2", Path.of("/usr/bin/hisat2"));
        // A missing executable is not an error; its state entry ends with TOOL_VERSION_UNAVAILABLE
        // instead.
        log.toolVersion("kallisto", root.resolve("missing-kallisto"));

        assertTrue(Files.readString(run.resolve("tool-versions/fastp.txt")).contains("fastp 0."));
        assertTrue(Files.readString(run.resolve("tool-versions/hisat2.txt")).contains("version 2."));
        JsonObject tools = JsonParser.parseString(Files.readString(run.resolve("state.json")))
                .getAsJsonObject().getAsJsonObject("tools");
        assertEquals("TOOL_VERSION", tools.getAsJsonObject("fastp").get("last_event").getAsString());
        assertEquals("TOOL_VERSION", tools.getAsJsonObject("hisat2").get("last_event").getAsString());
        assertEquals("TOOL_VERSION_UNAVAILABLE", tools.getAsJsonObject("kallisto").get("last_event").getAsString());
    }

    @Test
    void analysisLeaseKeepsOutASecondRunUntilTheFirstSucceeds(@TempDir Path root) throws Exception {
        // The second run's folder is never created, yet its log can still ask for the lease.
        var first = new PipelineRunLog(Files.createDirectory(root.resolve("rna-seq-pipeline.1")));
        var second = new PipelineRunLog(root.resolve("rna-seq-pipeline.2"));
        first.acquireAnalysisLease();
        // The run that holds the lease can acquire it again.
        first.acquireAnalysisLease();
        assertThrows(IOException.class, second::acquireAnalysisLease);
        first.event("RUN_STARTED", null, Map.of());
        // RUN_SUCCEEDED from the holder gives up the lease, so the second run can take it and the
        // first is refused.
        first.event("RUN_SUCCEEDED", null, Map.of());
        second.acquireAnalysisLease();
        assertThrows(IOException.class, first::acquireAnalysisLease);
        second.releaseAnalysisLease();
    }
}
