/*
 * Tests PipelineProcessUsage.verify, which throws IOException when a folder is in use by some
 * process and returns quietly when it is idle. Probes run through a
 * NativeProcessInspection.Launcher, so the Linux cases start real processes while the macOS case
 * swaps the ps and lsof commands for printf or sh commands that print chosen output. A sleeping
 * process whose working directory is the folder must make verify refuse, with its PID in the
 * message, including when the folder is reached through a symbolic link to a parent.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.elvera.framework.rnaseq.task.NativeProcessInspection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineProcessUsageTest {

    /**
     * Starts the builder unchanged and rethrows IOException as UncheckedIOException; this serves
     * as the launcher that runs the real probes.
     */
    private static Process start(ProcessBuilder builder) {
        try {
            return builder.start();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Test
    void confirmsAnIdleFolderAndRefusesWhileAProcessUsesIt(@TempDir Path root) throws Exception {
        Path folder = Files.createDirectory(root.resolve("fastq"));
        NativeProcessInspection.Launcher launcher = PipelineProcessUsageTest::start;
        // With nothing using the fresh folder and the supplier answering false, verify passes.
        assertDoesNotThrow(() -> PipelineProcessUsage.verify(folder, launcher, false, () -> false, "Linux"));
        // The sleep runs with the folder as its working directory, so the probe finds it as a cwd
        // user and reports "BUSY cwd PID" with its PID.
        Process user = new ProcessBuilder("sleep", "30").directory(folder.toFile()).start();
        try {
            var busy = assertThrows(IOException.class, () -> PipelineProcessUsage.verify(folder, launcher, false, () -> false, "Linux"));
            assertTrue(busy.getMessage().contains("BUSY cwd PID " + user.pid()), busy.getMessage());
        } finally {
            // Killing the sleeper in finally keeps it from outliving the test even when an
            // assertion fails; waitFor gives it up to 5 seconds to exit.
            user.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
        // A supplier answering true makes verify refuse even though the folder is idle again.
        assertThrows(IOException.class, () -> PipelineProcessUsage.verify(folder, launcher, false, () -> true, "Linux"));
        // Windows runs the probe inside WSL on /mnt/<drive> paths, which this folder has not.
        assertThrows(IOException.class, () -> PipelineProcessUsage.verify(folder, launcher, false, () -> false, "Windows 11"));

        // macOS: ps and lsof answer through the launcher as they would there.
        long self = ProcessHandle.current().pid();
        // The lsof command asserted below carries the folder's real path, so the expected value is
        // resolved the same way.
        Path real = folder.toRealPath();
        // Fake ps rows for the current JVM and for a process in state Z whose command names the
        // folder; with only these rows verify passes.
        List<String> table = new ArrayList<>(List.of(self + " " + self + " S java -jar app", "99 99 Z old " + folder));
        List<List<String>> commands = new ArrayList<>();
        // Records each probe command and rewrites it: /bin/ps prints the table one row per line,
        // an lsof call with +D exits 1, and any other call prints lsof -F0 style fields naming the
        // current PID and the command's last argument.
        NativeProcessInspection.Launcher mac = builder -> {
            List<String> command = List.copyOf(builder.command());
            commands.add(command);
            List<String> rows = new ArrayList<>(List.of("printf", "%s\\n"));
            rows.addAll(table);
            if (command.getFirst().equals("/bin/ps")) builder.command(rows);
            else if (command.contains("+D")) builder.command("sh", "-c", "exit 1");
            else builder.command("printf", "p%s\\0f3\\0n%s\\0", Long.toString(self), command.getLast());
            return start(builder);
        };
        assertDoesNotThrow(() -> PipelineProcessUsage.verify(folder, mac, false, () -> false, "Mac OS X"));
        // verify must ask lsof to search the real folder path with +D while excluding its own PID
        // through "^" + PID.
        assertTrue(commands.stream().anyMatch(command -> command.equals(List.of("/usr/sbin/lsof", "-nP", "-a", "-p",
                "^" + self, "-F0p", "+D", real.toString()))));
        // A process in state S whose command line names a file inside the folder is enough to make
        // verify refuse.
        table.add("4242 4242 S cat " + real + "/s1.fastq");
        assertThrows(IOException.class, () -> PipelineProcessUsage.verify(folder, mac, false, () -> false, "Mac OS X"));
    }

    @Test
    void refusesAFolderReachedThroughALinkedParentWhileAProcessUsesIt(@TempDir Path root) throws Exception {
        Path folder = Files.createDirectories(root.resolve("data/fastq"));
        // "link" points at "data", so this path reaches the same folder through a linked parent,
        // and verify must still find the sleeper using the real folder.
        Path linked = Files.createSymbolicLink(root.resolve("link"), root.resolve("data")).resolve("fastq");
        Process user = new ProcessBuilder("sleep", "30").directory(folder.toFile()).start();
        try {
            assertThrows(IOException.class, () -> PipelineProcessUsage.verify(linked, PipelineProcessUsageTest::start, false, () -> false, "Linux"));
        } finally {
            user.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
    }
}
