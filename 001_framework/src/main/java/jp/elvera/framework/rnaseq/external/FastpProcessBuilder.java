/*
 * Turns validated input, output and report paths plus a free-form option string into the argument
 * list for an external executable, and implements the shared builder interface so callers can
 * launch it through createBuilder or start. The constructor checks every path up front and keeps
 * absolute copies. getCommand parses the user options through splitArguments, toOptionMap,
 * removeReservedOptions and flattenOptions, in that order, and then appends the flags this class
 * owns. Any user option naming a path or thread flag that this class sets itself is dropped, so
 * that flag appears only once.
 */
package jp.elvera.framework.rnaseq.external;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;

public class FastpProcessBuilder implements IPipelineProcessBuilder {
    private final Path executable;
    private final List<Path> sources;
    /**
     * Holds the same number of entries as sources; entry i is written as --out(i+1) to pair with
     * input --in(i+1).
     */
    private final List<Path> dest;
    private final Path json;
    private final Path html;
    /**
     * Holds the raw user option string, which is parsed again on each getCommand call.
     */
    private final String options;
    private final boolean multiThreaded;

    public FastpProcessBuilder(Path executable, List<Path> sources, List<Path> destinations, Path json, Path html, String options, boolean parallelism) {
        Validate.notNull(executable, "executable is null.");
        Validate.isTrue(Files.exists(executable), "executable doesn't exist.");
        Validate.isTrue(Files.isRegularFile(executable), "executable is not a file.");
        Validate.isTrue(Files.isExecutable(executable), "executable is not executable.");

        Validate.notNull(sources, "sources is null.");
        // One path means a single input and two means a pair; any other size is rejected before
        // any file is checked.
        Validate.isTrue(1 <= sources.size() && sources.size() <= 2, "sources must contains 1 or 2 paths.");

        for (int i = 0; i < sources.size(); i++) {
            Path path = sources.get(i);

            Validate.notNull(path, String.format("sources[%d] is null.", i));
            Validate.isTrue(Files.exists(path), String.format("sources[%d] doesn't exist.", i));
            Validate.isTrue(Files.isRegularFile(path), String.format("sources[%d] is not a file.", i));
            Validate.isTrue(Files.isReadable(path), String.format("sources[%d] can't be read.", i));
        }

        Validate.notNull(destinations, "destinations is null.");
        // Each input needs exactly one output, so the two lists must be the same size.
        Validate.isTrue(destinations.size() == sources.size(), "destinations must have same length to sources.");

        for (int i = 0; i < destinations.size(); i++) {
            Path path = destinations.get(i);

            Validate.notNull(path, String.format("destinations[%d] is null.", i));
            // Outputs and reports must not exist yet, but their parent directory must; nothing is
            // created here.
            Validate.isTrue(Files.notExists(path), String.format("destinations[%d] already exists.", i));
            Validate.isTrue(Files.exists(path.getParent()), String.format("The parent of destinations[%d] doesn't exist.", i));
        }

        Validate.notNull(json, "json is null.");
        Validate.isTrue(Files.notExists(json), "json already exists: %s", json);
        Validate.isTrue(Files.exists(json.getParent()), "The parent of json does not exist: %s", json.getParent());

        Validate.notNull(html, "html is null.");
        Validate.isTrue(Files.notExists(html), "html already exists: %s", html);
        Validate.isTrue(Files.exists(html.getParent()), "The parent of html does not exist: %s", html.getParent());

        Validate.notNull(options, "options is null.");

        // Paths are made absolute because getWorkingDirectory moves the child process into the
        // first output's parent, where a relative path would resolve differently.
        this.executable = executable.toAbsolutePath();
        this.sources = sources.stream().map(Path::toAbsolutePath).collect(Collectors.toList());
        this.dest = destinations.stream().map(Path::toAbsolutePath).collect(Collectors.toList());
        this.json = json.toAbsolutePath();
        this.html = html.toAbsolutePath();
        this.options = options;
        this.multiThreaded = parallelism;
    }

    @Override
    public List<String> getCommand() {
        // parseOptions returns a fresh ArrayList, so inserting at the front is allowed; the two
        // front inserts give, for example, [wsl, /exe, -q, 20, --in1, ...] on Windows.
        List<String> command = this.parseOptions(this.options);
        command.add(0, this.transformPath(this.executable));

        if (SystemUtils.IS_OS_WINDOWS) {
            command.add(0, "wsl");
        }

        for (int i = 0; i < this.sources.size(); i++) {
            command.add(String.format("--in%d", i + 1));
            command.add(this.transformPath(this.sources.get(i)));
        }

        for (int i = 0; i < this.dest.size(); i++) {
            command.add(String.format("--out%d", i + 1));
            command.add(this.transformPath(this.dest.get(i)));
        }

        command.add("--json");
        command.add(this.transformPath(this.json));

        command.add("--html");
        command.add(this.transformPath(this.html));

        command.add("--thread");
        int coreCount = IPipelineProcessBuilder.getCoreCount();
        // One core is left free: with 8 cores this passes 7, and with fewer than 3 cores or
        // multiThreaded false it passes 1.
        if (this.multiThreaded && 3 <= coreCount) {
            command.add(Integer.toString(coreCount - 1));
        } else {
            command.add("1");
        }

        return command;
    }

    @Override
    public Path getWorkingDirectory() {
        // dest always has an entry, because the constructor requires one or two sources and an
        // equal number of destinations.
        return this.dest.get(0).getParent();
    }

    private List<String> parseOptions(String options) {
        // The order matters: tokens are grouped into quoted arguments first, then paired as flag
        // and value, then reserved flags are removed, then the map is flattened back into a list.
        LinkedHashMap<String, String> m = this.removeReservedOptions(this.toOptionMap(this.splitArguments(options)));
        return this.flattenOptions(m);
    }

    private List<String> splitArguments(String options) {
        List<String> arguments = new ArrayList<>();

        boolean isInDoubleQuote = false;
        boolean isInSingleQuote = false;

        // Splits on each whitespace character or '=', so '--x=1' and '--x 1' give the same tokens;
        // a quoted value spread over tokens is rejoined with spaces and keeps its quotes, so '-a
        // "A B"' splits to -a, "A, B" and becomes [-a, "A B"].
        for (String s : options.split("[\\s=]")) {
            // Empty tokens from repeated separators are skipped outside quotes but kept inside
            // them, so two spaces in a quoted value survive as two.
            if (s.isEmpty() && !isInDoubleQuote && !isInSingleQuote) {
                continue;
            }

            if (arguments.isEmpty()) {
                arguments.add(s);

                // A token that opens a quote without closing it starts quote mode; because of the
                // length check, a lone quote character also counts as opening.
                if (s.startsWith("\"") && !(s.length() > 1 && s.endsWith("\""))) {
                    isInDoubleQuote = true;
                }

                if (s.startsWith("'") && !(s.length() > 1 && s.endsWith("'"))) {
                    isInSingleQuote = true;
                }
            } else {
                String l = arguments.get(arguments.size() - 1);

                if (isInDoubleQuote) {
                    // Inside a quote, each token is joined to the previous argument instead of
                    // being added, until a token ends with the same quote character.
                    arguments.set(arguments.size() - 1, String.format("%s %s", l, s));

                    if (s.endsWith("\"")) {
                        isInDoubleQuote = false;
                    }
                } else if (isInSingleQuote) {
                    arguments.set(arguments.size() - 1, String.format("%s %s", l, s));

                    if (s.endsWith("'")) {
                        isInSingleQuote = false;
                    }
                } else {
                    arguments.add(s);

                    if (s.startsWith("\"") && !(s.length() > 1 && s.endsWith("\""))) {
                        isInDoubleQuote = true;
                    }

                    if (s.startsWith("'") && !(s.length() > 1 && s.endsWith("'"))) {
                        isInSingleQuote = true;
                    }
                }
            }
        }

        return arguments;
    }

    private LinkedHashMap<String, String> toOptionMap(List<String> arguments) {
        LinkedHashMap<String, String> m = new LinkedHashMap<>();

        String prev = null;
        for (String l : arguments) {
            // A token starting with '-' is a flag with no value yet, and the next non-flag token
            // becomes its value and clears prev, so a second bare token after one flag is dropped;
            // a repeated flag keeps its first position but takes its latest value.
            if (l.startsWith("-")) {
                prev = l;
                m.put(prev, null);
            } else if (prev != null) {
                m.put(prev, l);
                prev = null;
            }
        }

        return m;
    }

    private LinkedHashMap<String, String> removeReservedOptions(LinkedHashMap<String, String> originalOptions) {
        // These are the flags getCommand sets from constructor fields, plus the split flags;
        // matching is exact, so a flag is removed only when spelled exactly as listed.
        Set<String> reservedOptions = Set.of(
                "-i", "--in1", "-o", "--out1",
                "-I", "--in2", "-O", "--out2",
                "-j", "--json", "-h", "--html",
                "-w", "--thread",
                "-s", "--split",
                "-S", "--split_by_lines",
                "-d", "--split_prefix_digits"
        );

        LinkedHashMap<String, String> newOptions = new LinkedHashMap<>();
        originalOptions.forEach((l, r) -> {
            if (!reservedOptions.contains(l)) {
                newOptions.put(l, r);
            }
        });

        return newOptions;
    }

    private List<String> flattenOptions(LinkedHashMap<String, String> originalOptions) {
        ArrayList<String> newOptions = new ArrayList<>();
        originalOptions.forEach((l, r) -> {
            // A flag with a null value becomes one argument; otherwise the flag is followed by its
            // value, in the original order.
            newOptions.add(l);

            if (r != null) {
                newOptions.add(r);
            }
        });

        return newOptions;
    }
}
