/*
 * Tests PipelineTaskWorkspace, which lets a task write into a private directory inside the run
 * folder before its outputs appear at their final paths. The order is stage, prepare, run the task
 * on the staged paths, map its result with finalPaths, publish as hard links, then clean up. After
 * success the workspace directory goes away. After failure only published links the user has not
 * touched are removed, and the directory is kept. Staging outside the run folder and preparing
 * over an existing destination are refused.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.task.GzipTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineTaskWorkspaceTest {

    @Test
    void stagesPublishesByHardLinkAndRollsBackOnlyUntouchedLinks(@TempDir Path root) throws Exception {
        Path run = Files.createDirectory(root.resolve("rna-seq-pipeline.1"));
        Path reads = PipelineTestData.fastq(root.resolve("s1.fastq"), 4, 0);
        var workspace = new PipelineTaskWorkspace(run, "GzipTask");
        Path destination = run.resolve("s1.fastq.gz");
        // stage returns the private path the task must write to in place of the destination.
        Path staged = workspace.stage(destination);
        workspace.prepare();
        // finalPaths rewrites the staged paths in the task's result to their destinations.
        Map<?, ?> result = workspace.finalPaths(new GzipTask("s1", List.of(reads), List.of(staged)).call());
        assertFalse(Files.exists(destination));
        workspace.publish();
        // isSameFile confirms that publish linked the staged file to the destination rather than
        // copying it.
        assertTrue(Files.isSameFile(destination, staged));
        assertEquals(List.of(destination), result.get("destinations"));
        assertTrue(workspace.cleanupAfterSuccess());
        assertFalse(Files.exists(workspace.directory()));
        assertTrue(Files.size(destination) > 0);

        var failed = new PipelineTaskWorkspace(run, "FastpTask");
        List<Path> outputs = List.of(run.resolve("a.txt"), run.resolve("b.txt"));
        failed.stage(outputs);
        // A destination outside the run folder is rejected when it is staged.
        assertThrows(IllegalArgumentException.class, () -> failed.stage(root.resolve("outside.txt")));
        failed.prepare();
        for (Path path : failed.stagedOutputs()) Files.writeString(path, "partial");
        failed.publish();
        // Editing b.txt after publish marks it as the user's, so cleanup must keep it.
        Files.writeString(outputs.get(1), "edited by the user");
        // cleanupIncomplete returns false here: a.txt is removed, the edited b.txt stays and the
        // workspace directory remains.
        assertFalse(failed.cleanupIncomplete());
        assertFalse(Files.exists(outputs.get(0)));
        assertEquals("edited by the user", Files.readString(outputs.get(1)));
        assertTrue(Files.isDirectory(failed.directory()));

        var again = new PipelineTaskWorkspace(run, "FastpTask");
        again.stage(outputs.get(1));
        // b.txt already exists from the failed run, so preparing a new workspace that would
        // publish over it throws IOException.
        assertThrows(IOException.class, again::prepare);
    }
}
