/*
 * Runs the fastp executable at a fixed path through FastpTask on small generated FASTQ files, and
 * checks the result map, the files written and the handling of options and failures. Every task is
 * built through one helper that fixes the sample name and both report paths in the temporary
 * directory. So the paired run in the first test deletes the single run's reports before it
 * starts, and begins with neither file in place.
 */
package jp.elvera.framework.rnaseq.task;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FastpTaskTest {
    /**
     * An absolute path, so these tests need fastp installed there.
     */
    private static final Path FASTP = Path.of("/usr/bin/fastp");

    @TempDir
    Path dir;

    /**
     * Each task made here writes its JSON and HTML reports under the same two names.
     */
    private FastpTask task(String options, List<Path> sources, List<Path> destinations) {
        return new FastpTask("s1", FASTP, options, sources, destinations, dir.resolve("s1.json"), dir.resolve("s1.html"), true);
    }

    @Test
    void trimsSingleAndPairedEndReadsAndReportsTheCounts() throws Exception {
        String reference = TinyReads.reference(1);
        Path r1 = TinyReads.fastq(dir.resolve("r1.fq"), reference, 100, false);
        Path r2 = TinyReads.fastq(dir.resolve("r2.fq"), reference, 100, true);

        List<String> lines = new ArrayList<>();
        // Single-end run with the default options, written to a gzip-named output.
        FastpTask single = task(FastpTask.DEFAULT_FASTP_OPTIONS, List.of(r1), List.of(dir.resolve("t1.fq.gz")));
        single.addPublishListener(items -> lines.addAll(Arrays.asList(items)));
        Map<?, ?> result = single.call();
        // TinyReads.fastq writes exactly 100 reads, so the count before filtering is 100; only a
        // lower bound is asserted after filtering, since default filtering may drop some reads.
        assertEquals(100L, result.get("readsBeforeFiltering"));
        assertTrue((Long) result.get("readsAfterFiltering") > 90);
        assertEquals(dir.resolve("s1.html"), result.get("report"));
        assertTrue(Files.size(dir.resolve("s1.html")) > 0 && Files.exists(dir.resolve("t1.fq.gz")));
        // Publish listeners receive fastp's log lines as they arrive, and the last stage's message
        // must be among them.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Finished trimming and filtering")), "fastp logs its end");

        Files.delete(dir.resolve("s1.json"));
        Files.delete(dir.resolve("s1.html"));
        // Paired run with empty options: 100 reads in each file gives 200 before filtering, and
        // none are expected to be dropped.
        Map<?, ?> paired = task("", List.of(r1, r2), List.of(dir.resolve("p1.fq"), dir.resolve("p2.fq"))).call();
        assertEquals(200L, paired.get("readsBeforeFiltering"));
        assertEquals(200L, paired.get("readsAfterFiltering"));
    }

    @Test
    void optionsSeparatedByTwoSpacesKeepTheirValues() throws Exception {
        Path r1 = TinyReads.fastq(dir.resolve("r1.fq"), TinyReads.reference(1), 10, false);
        // A leading space and a double space between option and value; 30 must still reach fastp
        // as the value, and all 10 reads, each 60 bases long, pass it.
        Map<?, ?> result = task(" --length_required  30", List.of(r1), List.of(dir.resolve("t1.fq"))).call();
        assertEquals(10L, result.get("readsAfterFiltering"));
    }

    @Test
    void failureCarriesStandardErrorAndToolsRunInTheCLocale() throws Exception {
        Path r1 = TinyReads.fastq(dir.resolve("r1.fq"), TinyReads.reference(1), 10, false);
        FastpTask task = task("--no_such_option", List.of(r1), List.of(dir.resolve("t1.fq")));
        // createBuilder can be inspected without starting the process; its environment must set
        // LC_ALL to C.
        assertEquals("C", task.createBuilder().environment().get("LC_ALL"));

        // An unknown option makes fastp exit with failure, and the exception carries what the tool
        // wrote to standard error.
        ProcessFailedException failure = assertThrows(ProcessFailedException.class, task::call);
        assertFalse(failure.diagnostics().isEmpty());
        assertTrue(failure.getMessage().contains("no_such_option"), failure.getMessage());
        // After throwing, the task still hands out the same diagnostics.
        assertEquals(failure.diagnostics(), task.failureDiagnostics());
        // cleanup after a failed run must remove the JSON report path.
        task.cleanup();
        assertFalse(Files.exists(dir.resolve("s1.json")));
    }
}
