/*
 * Writes a one-row status table through WriteProcessResultTask and compares the tab-separated text
 * exactly, then writes a version log from the installed fastp and hisat2 through
 * WriteVersionLogTask and checks its layout. A second test makes the table task fail on a file
 * that already exists and checks that cleanup keeps that file.
 */
package jp.elvera.framework.rnaseq.task;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.rnaseq.external.IPipelineProcessBuilder;
import jp.elvera.framework.rnaseq.status.AlignmentStatus;
import jp.elvera.framework.rnaseq.status.PreAlignmentStatus;
import jp.elvera.framework.rnaseq.status.State;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WriteProcessResultTaskTest {
    @TempDir
    Path dir;

    @Test
    void writesTheStatusTableAndTheToolVersions() throws Exception {
        PreAlignmentStatus trimmed = new PreAlignmentStatus();
        trimmed.setState(State.DONE);
        // 950 of 1000 reads kept is expected to render as "950 (95.00%)".
        trimmed.setReadsBeforeFiltering(1000);
        trimmed.setReadsAfterFiltering(950);
        AlignmentStatus aligned = new AlignmentStatus();
        aligned.setState(State.DONE);
        // The rate is a fraction: 0.9512 renders as 95.12%.
        aligned.setAlignmentRate(0.9512f);
        AlignmentStatus excluded = new AlignmentStatus();
        excluded.setState(State.EXCLUDED);
        // The model's column names are null; the header line comes from the list given to the
        // task.
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"s1", trimmed, aligned, excluded}}, new String[4]);
        Path table = dir.resolve("result.txt");

        new WriteProcessResultTask(model, List.of("Sample", "Trimming", "Alignment", "Post"), table).call();
        assertEquals(List.of("Sample\tTrimming\tAlignment\tPost", "s1\t950 (95.00%)\t95.12%\tExcluded"),
                Files.readAllLines(table));

        // Insertion order is kept, so the log lists fastp before HISAT2.
        Map<String, String> versions = new LinkedHashMap<>();
        // getVersion asks the real executables, so both must exist at these paths.
        versions.put("fastp", IPipelineProcessBuilder.getVersion(Path.of("/usr/bin/fastp")));
        versions.put("HISAT2", IPipelineProcessBuilder.getVersion(Path.of("/usr/bin/hisat2")));
        Path log = dir.resolve("versions.txt");
        new WriteVersionLogTask(versions, log, FastpTask.DEFAULT_FASTP_OPTIONS).call();
        List<String> lines = Files.readAllLines(log);
        assertEquals("fastp:", lines.get(0));
        // Each tool name is followed on the next line by what its version query printed.
        assertTrue(lines.get(1).startsWith("fastp 0."), lines.get(1));
        assertTrue(lines.contains("HISAT2:") && lines.stream().anyMatch(l -> l.contains("hisat2-align-s version")));
        // The log must end with the fastp options heading, the options themselves and an empty
        // line.
        assertEquals(List.of("fastp Options:", FastpTask.DEFAULT_FASTP_OPTIONS, ""), lines.subList(lines.size() - 3, lines.size()));
    }

    @Test
    void cleanupAfterARefusalKeepsTheExistingTable() throws Exception {
        Path table = Files.writeString(dir.resolve("result.txt"), "earlier run");
        // A zero-row model with four columns; the already existing file makes call fail.
        WriteProcessResultTask task = new WriteProcessResultTask(new DefaultTableModel(0, 4), List.of("Sample"), table);
        assertThrows(ExecutionException.class, task::call);
        task.cleanup();
        assertEquals("earlier run", Files.readString(table));
    }
}
