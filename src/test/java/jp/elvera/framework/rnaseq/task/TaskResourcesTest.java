/*
 * Starts a shell through TaskResources that forks two background sleeps, cancels, and checks that
 * the shell and both children die and that any later start is refused with InterruptedIOException.
 */
package jp.elvera.framework.rnaseq.task;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InterruptedIOException;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

class TaskResourcesTest {
    @Test
    void cancelStopsTheProcessTreeAndRefusesNewWork() throws Exception {
        TaskResources resources = new TaskResources();
        Process shell = resources.start(new ProcessBuilder("sh", "-c", "sleep 60 & sleep 60 & wait"));
        // One five-second deadline covers both waiting for the children to appear and waiting for
        // them to stop.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (shell.descendants().count() < 2 && System.nanoTime() < deadline) Thread.sleep(20);
        List<ProcessHandle> children = shell.descendants().toList();
        assertEquals(2, children.size());

        resources.cancel();
        // Descendants are checked once, without waiting: the host asks again until they are gone.
        while (!resources.awaitStopped(Duration.ofSeconds(1)) && System.nanoTime() < deadline) Thread.sleep(20);
        // Once everything has exited, a zero-length wait must report stopped.
        assertTrue(resources.awaitStopped(Duration.ZERO));
        assertFalse(shell.isAlive());
        children.forEach(child -> assertFalse(child.isAlive()));
        assertThrows(InterruptedIOException.class, () -> resources.start(new ProcessBuilder("true")));
    }
}
