/*
 * Checks that no other process is still using a directory before cleanup. On macOS it delegates to
 * MacCleanupInspection, with a runner that checks for cancellation around each command and gives
 * each command ten seconds. Elsewhere it writes PROBE to a temporary script and runs it with bash,
 * through WSL on Windows. It succeeds only with exit code 0, empty stderr and output that is
 * exactly SUBIO_CLEANUP_QUIESCENT. A thread interrupt or the cancelled supplier is checked between
 * steps and reported as InterruptedIOException.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.elvera.framework.rnaseq.task.NativeProcessInspection;

public final class PipelineProcessUsage {
    /**
     * A bash script that takes the root directory as its argument and exits with 125 and a message
     * if procfs is unreadable. It skips itself and its ancestor PIDs, found by following PPid
     * lines. It reports BUSY when a process's command line contains the root, when its cwd or an
     * open fd is the root or inside it, or when its maps mention the root. It reports UNCERTAIN
     * when a listed tool's cmdline or fd directory cannot be read. Command lines are matched by
     * substring but paths by prefix, so root /data/run treats cwd /data/runner as free.
     */
    public static final String PROBE =
            "set -u\nroot=$1\n"
                    + "[[ -d /proc && -r /proc/$$/status && -r /proc/$$/stat && -r /proc/$$/cmdline ]] || {\n"
                    + "  printf 'SUBIO_CLEANUP_UNSUPPORTED: readable procfs is unavailable\\n'; exit 125\n}\n"
                    + "ancestors=\" $$ \"\nparent=$PPID\n"
                    + "while [[ \"$parent\" -gt 0 ]]; do\n  ancestors=\"$ancestors$parent \"\n"
                    + "  next=0\n"
                    + "  while read -r key value rest; do if [[ \"$key\" == PPid: ]]; then next=$value; fi; "
                    + "done < \"/proc/$parent/status\" 2>/dev/null || break\n"
                    + "  [[ \"$next\" == \"$parent\" ]] && break\n"
                    + "  parent=$next\ndone\n"
                    + "for proc in /proc/[0-9]*; do\n  pid=${proc##*/}\n"
                    + "  [[ \"$ancestors\" == *\" $pid \"* ]] && continue\n"
                    + "  [[ -d \"$proc\" ]] || continue\n"
                    + "  command=$(tr '\\0' '\\n' < \"$proc/cmdline\" 2>/dev/null) || command=''\n"
                    + "  if [[ \"$command\" == *\"$root\"* ]]; then printf 'BUSY command PID %s\\n' \"$pid\"; exit 125; fi\n"
                    + "  cwd=$(readlink \"$proc/cwd\" 2>/dev/null) || cwd=''\n"
                    + "  if [[ \"$cwd\" == \"$root\" || \"$cwd\" == \"$root/\"* ]]; then printf 'BUSY cwd PID %s\\n' \"$pid\"; exit 125; fi\n"
                    + "  for fd in \"$proc\"/fd/*; do\n"
                    + "    target=$(readlink \"$fd\" 2>/dev/null) || continue\n"
                    + "    if [[ \"$target\" == \"$root\" || \"$target\" == \"$root/\"* ]]; then "
                    + "printf 'BUSY file PID %s\\n' \"$pid\"; exit 125; fi\n"
                    + "  done\n"
                    + "  if [[ -r \"$proc/maps\" ]] && grep -Fq -- \"$root\" \"$proc/maps\" 2>/dev/null; then "
                    + "printf 'BUSY map PID %s\\n' \"$pid\"; exit 125; fi\n"
                    + "  if [[ -d \"$proc\" && -r \"$proc/comm\" ]]; then\n"
                    + "    read -r name < \"$proc/comm\" || continue\n"
                    + "    case \"$name\" in fastp|hisat*|kallisto*|stringtie|samtools|java*)\n"
                    + "      [[ -r \"$proc/cmdline\" && -x \"$proc/fd\" ]] || "
                    + "{ printf 'UNCERTAIN PID %s\\n' \"$pid\"; exit 125; };;\n"
                    + "    esac\n  fi\ndone\n"
                    + "printf 'SUBIO_CLEANUP_QUIESCENT\\n'\n";

    private PipelineProcessUsage() {
    }

    public static void verify(Path scope, NativeProcessInspection.Launcher launcher,
                              boolean executePermission, BooleanSupplier cancelled)
            throws IOException, InterruptedException {
        // The platform is taken from the os.name system property.
        verify(scope, launcher, executePermission, cancelled, System.getProperty("os.name"));
    }

    public static void verify(Path scope, NativeProcessInspection.Launcher launcher,
                              boolean executePermission, BooleanSupplier cancelled, String os)
            throws IOException, InterruptedException {
        checkNotCancelled(cancelled);
        // The absolute, normalized path is used for the checks; the probe gets its real path.
        Path normalized = scope.toAbsolutePath().normalize();
        // A symbolic link is rejected even when it points to a directory.
        if (!Files.isDirectory(normalized, LinkOption.NOFOLLOW_LINKS)
                || Files.isSymbolicLink(normalized)) {
            throw new IOException("Process usage scope is not a regular directory: " + normalized);
        }
        // A name such as "Mac OS X" matches through startsWith.
        if (os.startsWith("Mac") || os.equals("Darwin")) {
            MacCleanupInspection.verify(normalized, ProcessHandle.current().pid(), command -> {
                checkNotCancelled(cancelled);
                NativeProcessInspection.Result result = NativeProcessInspection.run(
                        command, Duration.ofSeconds(10), launcher, executePermission);
                checkNotCancelled(cancelled);
                return result;
            });
            checkNotCancelled(cancelled);
            return;
        }
        // The script goes into the default temp directory and is deleted in finally, even when the
        // check fails or is cancelled.
        Path script = Files.createTempFile("subio-usage-check-", ".sh");
        try {
            Files.writeString(script, PROBE);
            // The real path resolves links, so it compares like the resolved paths that /proc
            // readlink returns. On Windows, both the script and the root are translated to /mnt
            // paths for the WSL command.
            List<String> command = os.startsWith("Windows")
                    ? List.of("wsl", "--exec", "/bin/bash", toWslPath(script),
                    toWslPath(normalized.toRealPath()))
                    : List.of("/bin/bash", script.toString(), normalized.toRealPath().toString());
            NativeProcessInspection.Result result = NativeProcessInspection.run(
                    command, Duration.ofSeconds(15), launcher, executePermission);
            checkNotCancelled(cancelled);
            // strip allows trailing whitespace, but any other output or stderr text means the
            // directory is not confirmed idle.
            if (result.exitCode() != 0 || !result.error().isBlank()
                    || !result.output().strip().equals("SUBIO_CLEANUP_QUIESCENT")) {
                throw new IOException("External reader/writer check did not confirm stopping: "
                        + truncate(result.output()) + " " + truncate(result.error()));
            }
        } finally {
            Files.deleteIfExists(script);
        }
        checkNotCancelled(cancelled);
    }

    private static String truncate(String text) {
        // Keeps at most the first 4096 characters.
        return text.substring(0, Math.min(4096, text.length()));
    }

    private static void checkNotCancelled(BooleanSupplier cancelled)
            throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted() || cancelled.getAsBoolean()) {
            throw new InterruptedIOException("Process usage inspection cancelled");
        }
    }

    private static String toWslPath(Path windowsPath) throws IOException {
        String full = windowsPath.toAbsolutePath().normalize().toString().replace('\\', '/');
        // For example, C:\Users\x\tmp becomes C:/Users/x/tmp and then /mnt/c/Users/x/tmp. A UNC
        // path such as \\server\share has no drive colon, so it falls through and throws.
        if (full.length() >= 3 && full.charAt(1) == ':') {
            return "/mnt/" + Character.toLowerCase(full.charAt(0)) + full.substring(2);
        }
        throw new IOException("UNC usage inspection paths need explicit WSL path support");
    }
}
