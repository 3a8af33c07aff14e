/*
 * Makes a private scratch directory for HISAT2 and later removes it only if it is empty. On the
 * Linux side it uses wsl with mktemp and rmdir; locally it uses Files.createTempDirectory and
 * Files.delete. create checks the mktemp output before the path is used. cleanup acts at most once
 * per instance and keeps the directory when termination is unconfirmed or the thread is
 * interrupted. Every step is reported to the reporter callback, and the injected ProcessStarter
 * launches the wsl commands, each limited to ten seconds by runCommand.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

final class Hisat2TempDirectory {
    private final String directory;
    private final boolean viaWsl;
    private final ProcessStarter starter;
    private final Consumer<String> reporter;
    private boolean removed;

    private Hisat2TempDirectory(String directory, boolean viaWsl,
                                ProcessStarter starter, Consumer<String> reporter) {
        this.directory = directory;
        this.viaWsl = viaWsl;
        this.starter = starter;
        this.reporter = reporter;
    }

    static Hisat2TempDirectory create(boolean viaWsl, ProcessStarter starter,
                                      Consumer<String> reporter) throws IOException {
        String directory;
        if (viaWsl) {
            // mktempで一意なディレクトリを作る。
            String template = "/tmp/subio-hisat2-" + UUID.randomUUID() + ".XXXXXXXXXX";
            reporter.accept("Creating isolated HISAT2 temporary directory: " + template);
            CommandResult result = runCommand(
                starter, List.of("wsl", "--exec", "mktemp", "-d", "--", template));
            // A nonzero exit means no directory was made. stderr, read up to 8192 bytes, goes into
            // the message.
            if (result.exitCode != 0)
                throw new IOException("Cannot create HISAT2 Linux temporary directory: " + result.stderr);
            // strip removes the newline that mktemp prints after the path.
            directory = result.stdout.strip();
            // mktempの出力がテンプレートどおりかを検証する。
            String expectedPrefix = template.substring(0, template.length() - 10);
            if (!directory.startsWith(expectedPrefix)
                || !directory.substring(expectedPrefix.length()).matches("[A-Za-z0-9]{10}"))
                // 形式検証の失敗時点ではrmdir対象として採用しない。
                throw new IOException("Unexpected mktemp output; refusing to use or remove it: "
                    + result.stdout);
            // Warnings from a successful mktemp are reported but do not fail creation.
            if (!result.stderr.isBlank())
                reporter.accept("HISAT2 temporary directory diagnostic: " + result.stderr.strip());
        } else {
            // The local path is stored as an absolute path, so deleting it later does not depend
            // on the working directory.
            directory = Files.createTempDirectory("subio-hisat2-")
                .toAbsolutePath().toString();
        }
        reporter.accept("HISAT2 temporary directory: " + directory);
        return new Hisat2TempDirectory(directory, viaWsl, starter, reporter);
    }

    String directory() { return directory; }

    /**
     * terminationConfirmed tells whether the HISAT2 process is known to have exited. removed is
     * set before any check, so a second call does nothing even if the first one kept the
     * directory.
     */
    void cleanup(boolean terminationConfirmed) {
        if (removed) return;
        removed = true;
        // A pending interrupt counts as unconfirmed termination too, and the directory is kept.
        if (!terminationConfirmed || Thread.currentThread().isInterrupted()) {
            reporter.accept("HISAT2 temporary directory retained because process termination is unconfirmed: "
                + directory);
            return;
        }
        try {
            if (viaWsl) {
                // rm -rfを避け、空のディレクトリだけを削除する。
                CommandResult result = runCommand(starter, List.of("wsl", "--exec", "rmdir", "--", directory));
                // rmdir fails on a non-empty directory. Leftover files therefore keep the
                // directory, and rmdir's stderr is reported.
                if (result.exitCode != 0) {
                    reporter.accept("HISAT2 temporary directory retained (not empty or inaccessible): "
                        + directory + ": " + result.stderr.strip());
                    return;
                }
            } else {
                // Files.delete also removes only an empty directory. A non-empty one throws and
                // falls into the catch below.
                Files.delete(Path.of(directory));
            }
            reporter.accept("Removed empty HISAT2 temporary directory: " + directory);
        } catch (IOException e) {
            // 削除できなくても失敗にはせず、残したことを報告する。
            reporter.accept("HISAT2 temporary directory retained: " + directory + ": " + e);
        }
    }

    /**
     * Starts the command with the injected starter and waits at most ten seconds. It then returns
     * the exit code and up to 8192 bytes of stdout and of stderr, each decoded as UTF-8.
     */
    private static CommandResult runCommand(
        ProcessStarter starter, List<String> command) throws IOException {
        Process process = starter.start(new ProcessBuilder(command));
        try {
            // On timeout the process is destroyed and an IOException is thrown. In create this
            // fails creation; in cleanup the directory is reported as retained.
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroy();
                throw new IOException("Timed out running HISAT2 temporary-directory command: "
                    + command);
            }
            try (InputStream inputStream = process.getInputStream();
                 InputStream errorStream = process.getErrorStream()) {
                return new CommandResult(process.exitValue(),
                    new String(inputStream.readNBytes(8192), StandardCharsets.UTF_8),
                    new String(errorStream.readNBytes(8192), StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            // The command is destroyed and the interrupt flag restored. The failure surfaces as
            // InterruptedIOException, which is an IOException, so cleanup's catch reports the
            // directory as retained.
            process.destroy();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException(
                "HISAT2 temporary-directory operation interrupted");
        }
    }
}
