/*
 * Records an invalid-input event in an earlier run's log, then checks that
 * PipelineInvalidInputs.find reads it back from the root for that sample only. It also checks that
 * removeSample drops the sample's queued task and source, and how the summary line reads.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.task.PublishableTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineInvalidInputsTest {

    @Test
    void findsProofOfAnEarlierRunAndDropsThatSample(@TempDir Path root) throws Exception {
        Path good = PipelineTestData.fastq(root.resolve("good.fastq"), 4, 0);
        // The quality line has two characters for a four-base read, so validation rejects it.
        Path bad = Files.writeString(root.resolve("bad.fastq"), "@r1\nACGT\n+\nII\n");
        // The earlier run's log sits in a run directory under root, and root is what find is later
        // given.
        var earlier = new PipelineRunLog(Files.createDirectory(root.resolve("rna-seq-pipeline.1")));
        earlier.event("RUN_STARTED", null, Map.of());
        earlier.event("RUN_DIRECTORY_CREATED", null, Map.of());
        var task = new PipelineValidateInputTask("bad", List.of(bad));
        var invalid = assertThrows(PipelineValidateInputTask.InvalidInput.class, task::call);
        // Copies the proof map so the sample can be added, and the event carries both.
        var details = new LinkedHashMap<String, Object>(invalid.proof.asMap());
        details.put("sample", "bad");
        earlier.event("SAMPLE_INVALID_INPUT", task, details);

        Map<String, List<Path>> reads = new LinkedHashMap<>();
        reads.put("bad", List.of(bad));
        reads.put("good", List.of(good));
        var found = PipelineInvalidInputs.find(root, reads);
        assertEquals(List.of("bad"), List.copyOf(found.keySet()));
        // The stored reason is the exception's message.
        assertEquals(invalid.getMessage(), found.get("bad").get("reason").getAsString());

        var queue = new ArrayDeque<PublishableTask>(List.of(task, new PipelineValidateInputTask("good", List.of(good))));
        var sources = new LinkedHashMap<String, Path>(Map.of("bad", bad, "good", good));
        // The predicate returns true for every task; bad's task is removed and good's stays.
        PipelineInvalidInputs.removeSample(queue, sources, "bad", ignored -> true);
        assertEquals(1, queue.size());
        assertEquals(List.of("good"), List.copyOf(sources.keySet()));
        assertEquals("1 samples completed, 1 invalid input, 0 samples excluded.", PipelineInvalidInputs.summary(1, 1, 0));
    }
}
