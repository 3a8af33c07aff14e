package jp.elvera.framework.rnaseq.external;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.elvera.framework.rnaseq.WslUtils;

import org.apache.commons.lang3.SystemUtils;

/**
 * Supplies the argument list and working directory for an external pipeline tool; on Windows the
 * tools are run through wsl.
 */
public interface IPipelineProcessBuilder {
    /**
     * Create a process builder for the command.
     *
     * @return The process builder.
     */
    default ProcessBuilder createBuilder() {
        ProcessBuilder builder = new ProcessBuilder(this.getCommand());

        Path path = this.getWorkingDirectory();
        // With no working directory the child process inherits the JVM's current directory.
        if (path != null) {
            builder.directory(path.toFile());
        }

        return builder;
    }

    /**
     * Execute the command.
     *
     * @return The process executing the command.
     * @throws IOException
     */
    default Process start() throws IOException {
        return this.createBuilder().start();
    }

    List<String> getCommand();

    Path getWorkingDirectory();

    /**
     * Convert the given path to valid path on this environment.
     *
     * @param path The path to be converted.
     * @return The converted path.
     */
    default String transformPath(Path path) {
        // On Windows the path is converted for use inside wsl; elsewhere the plain path is used,
        // with null becoming the text null.
        if (SystemUtils.IS_OS_WINDOWS) {
            return WslUtils.wslPath(path);
        } else {
            return Objects.toString(path);
        }
    }

    /**
     * Get number of CPU cores on this machine.
     *
     * @return Number of cores.
     */
    static int getCoreCount() {
        // Counts processors available to the JVM; the builders keep one of them free when choosing
        // a thread count.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Get version string of the program.
     *
     * @param path Path for the program to check version.
     * @return The version string.
     */
    static String getVersion(Path path) {
        // Runs the program with --version and returns its stdout lines followed by its stderr
        // lines, joined by newlines, whatever the exit status. Any failure to start, read or wait
        // yields Unknown.
        List<String> l = new ArrayList<>();

        List<String> args = new ArrayList<>();
        if (SystemUtils.IS_OS_WINDOWS) {
            args.add("wsl");
            args.add(WslUtils.wslPath(path));
        } else {
            args.add(Objects.toString(path));
        }
        args.add("--version");

        Process p;
        try {
            ProcessBuilder builder = new ProcessBuilder(args);
            p = builder.start();
        } catch (IOException e) {
            return "Unknown";
        }

        try (BufferedReader stdout = new BufferedReader(new InputStreamReader(p.getInputStream()));
             BufferedReader stderr = new BufferedReader(new InputStreamReader(p.getErrorStream()))) {
            stdout.lines().forEach(l::add);
            stderr.lines().forEach(l::add);
        } catch (IOException e) {
            return "Unknown";
        }

        try {
            p.waitFor();
        } catch (InterruptedException e) {
            return "Unknown";
        }

        return String.join("\n", l);
    }
}
