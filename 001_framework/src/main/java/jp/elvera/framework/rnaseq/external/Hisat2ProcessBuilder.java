/*
 * Builds the argument list for an external executable from an index prefix, one or two input files
 * and two output paths, all checked in the constructor, and plugs into the shared builder
 * interface for launching the process. getCommand emits a fixed set of flags, then the index, the
 * inputs, the output and an optional thread count. Paths pass through the overridden
 * transformPath, which converts them for the current platform and then puts a backslash before
 * each space.
 */
package jp.elvera.framework.rnaseq.external;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;

/**
 * Helper to call hisat2.
 *
 */
public class Hisat2ProcessBuilder implements IPipelineProcessBuilder {
    /**
     * Kept exactly as passed to the constructor and converted with the interface's default
     * transformPath when the command is built.
     */
    private final Path executable;
    private final Path index;
    private final List<Path> sources;
    private final Path destination;
    private final Path summary;
    /** Whether hisat2 may run with multiple threads. */
    private final boolean multiThreaded;


    /**
     *
     * @param prog File path for hisat2 executable.
     * @param dest The output file path for sam file.
     * @param summary The output file path for alignment statistics.
     */
    public Hisat2ProcessBuilder(Path prog, Path index, List<Path> sources, Path dest, Path summary, boolean multiThreaded) {
        Validate.notNull(prog, "executable is null.");
        Validate.isTrue(Files.exists(prog), "executable doesn't exist.");
        Validate.isTrue(Files.isRegularFile(prog), "executable is not a file.");
        Validate.isTrue(Files.isExecutable(prog), "executable is not executable.");

        Validate.notNull(index, "index is null.");
        // The index is a path prefix, not a file; range(1, 9) stops before 9, so for prefix /ref/g
        // it requires /ref/g.1.ht2 through /ref/g.8.ht2 to be readable files.
        IntStream.range(1, 9).forEach(i -> {
            Path path = Path.of(String.format("%s.%d.ht2", index.toString(), i));

            Validate.isTrue(Files.exists(path), String.format("%s doesn't exist.", path));
            Validate.isTrue(Files.isRegularFile(path), String.format("%s is not a file.", path));
            Validate.isTrue(Files.isReadable(path), String.format("%s can't be read.", path));
        });

        Validate.notNull(sources, "sources is null.");
        Validate.isTrue(1 <= sources.size() && sources.size() <= 2, "sources must contains 1 or 2 paths.");

        for (int i = 0; i < sources.size(); i++) {
            Path path = sources.get(i);

            Validate.notNull(path, String.format("sources[%d] is null.", i));
            Validate.isTrue(Files.exists(path), String.format("sources[%d] doesn't exist.", i));
            Validate.isTrue(Files.isRegularFile(path), String.format("sources[%d] is not a file.", i));
            Validate.isTrue(Files.isReadable(path), String.format("sources[%d] can't be read.", i));
        }

        Validate.notNull(dest, "destination is null.");
        Validate.isTrue(Files.notExists(dest), "destination already exists.");
        Validate.isTrue(Files.exists(dest.getParent()), "The parent of destination doesn't exist.");

        Validate.notNull(summary, "summary is null.");
        Validate.isTrue(Files.notExists(summary), "summary already exists");
        Validate.isTrue(Files.exists(summary.getParent()), "The parent of summary doesn't exist.");

        this.executable = prog;
        this.index = index.toAbsolutePath();
        this.sources = sources.stream().map(Path::toAbsolutePath).collect(Collectors.toList());
        this.destination = dest.toAbsolutePath();
        this.summary = summary.toAbsolutePath();
        this.multiThreaded = multiThreaded;
    }

    @Override
    public List<String> getCommand() {
        List<String> command = new ArrayList<>();

        if (SystemUtils.IS_OS_WINDOWS) {
            command.add("wsl");
        }

        // Calls the interface default directly, so the executable path is converted but its spaces
        // are not escaped, unlike every path added after it.
        command.add(IPipelineProcessBuilder.super.transformPath(this.executable));
        command.add("--dta");
        command.add("--time");
        command.add("--summary-file");
        command.add(this.transformPath(this.summary));
        command.add("--new-summary");
        command.add("--met-stderr");
        command.add("-x");
        command.add(this.transformPath(this.index));

        // One source goes after -U; two go after -1 and -2 in list order, which matches the
        // constructor's one-or-two size check.
        if (this.sources.size() == 1) {
            command.add("-U");
            command.add(this.transformPath(this.sources.get(0)));
        } else {
            for (int i = 0; i < 2; i++) {
                command.add(String.format("-%d", i + 1));
                command.add(this.transformPath(this.sources.get(i)));
            }
        }

        command.add("-S");
        command.add(this.transformPath(this.destination));

        // With multiThreaded set and at least 3 cores, this passes the core count minus one (8
        // cores gives 7); otherwise no thread flag is added at all.
        if (this.multiThreaded) {
            int t = IPipelineProcessBuilder.getCoreCount();
            if (3 <= t) {
                command.add("--threads");
                command.add(Integer.toString(t - 1));
            }
        }

        return command;
    }

    @Override
    public Path getWorkingDirectory() {
        // This is the output file's parent, which the constructor requires to exist.
        return this.destination.getParent();
    }

    @Override
    public String transformPath(Path path) {
        // Conversion runs before escaping, so on a non-Windows host /data/My Reads/a.fq becomes
        // /data/My\ Reads/a.fq.
        return this.escapeSpaces(IPipelineProcessBuilder.super.transformPath(path));
    }

    /**
     * Escape the spaces in the path.
     *
     * @param path The path to be escaped.
     * @return The escaped path.
     */
    private String escapeSpaces(String path) {
        // Objects.toString turns null into the text "null" instead of failing, and each space gets
        // one backslash in front of it.
        return StringUtils.replace(Objects.toString(path), " ", "\\ ");
    }
}
