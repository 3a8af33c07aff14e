/*
 * Looks for executables of a named program and returns their absolute paths, empty when none is
 * usable. For python3 on Windows or macOS it runs a shell script, through WSL or /bin/sh, that
 * lists python3 files in likely directories, then keeps only those that report Python 3 and can
 * run the hisat2-inspect beside the given path. Elsewhere it tries the hint's sibling, a macOS
 * Java 17 home and each PATH entry, returning the first usable one. If none fits and the program
 * is not java, it returns every usable match under Conda roots. Each external command runs with
 * its output sent to a temporary file and a timeout, giving an empty string on any failure.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.task.TaskResources;

import org.apache.commons.lang3.SystemUtils;

/** macOS/Linux PATH、Conda environments.txt、主要な Conda ルートを検索する。 */
final class ExecutableLocator {

	/** Python 候補 1 件の検証にかける時間の上限。 */
	private static final Duration probeTimeout = Duration.ofSeconds(20);

	private ExecutableLocator() {
	}

	/** 指定プログラムの実行ファイル候補を探す。 */
	static List<String> findExecutables(String programName, String pathHint) {
		// Here pathHint is treated as the path of an executable that sits beside hisat2-inspect;
		// the result may hold several interpreters.
		if(programName.equals("python3") && (SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_MAC)) {
			return findCompatiblePythons(pathHint);
		}
		// On Windows, programs other than python3 have no search and give an empty list.
		if(SystemUtils.IS_OS_WINDOWS)return List.of();

		List<Path> candidates = new ArrayList<>();
		// The hint's sibling is tried first, e.g. "/opt/hisat2/hisat2" gives
		// "/opt/hisat2/python3"; a relative hint is resolved against the working directory.
		if(programName.equals("python3") && !pathHint.isBlank()) {
			candidates.add(Path.of(pathHint).toAbsolutePath().resolveSibling(programName));
		}
		if(programName.equals("java") && SystemUtils.IS_OS_MAC) {
			// java_home with -v 17 prints the home of a Java 17 install; a failure or timeout
			// gives an empty string, so nothing is added.
			String javaHome = runCommand(List.of("/usr/libexec/java_home", "-F", "-v", "17"));
			if(!javaHome.isEmpty())candidates.add(Path.of(javaHome, "bin", programName));
		}
		// An unset PATH becomes an empty string, which splits into one blank entry that the check
		// below skips.
		for(String pathText : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			if(!pathText.isBlank())candidates.add(Path.of(pathText, programName));
		}
		// The LinkedHashSet drops duplicates but keeps the order hint, java_home, PATH, so the
		// earliest usable candidate wins and is returned alone.
		for(Path candidate : new LinkedHashSet<>(candidates)) {
			if(isUsableExecutable(programName, candidate))return List.of(candidate.toAbsolutePath().toString());
		}

		// java never falls back to the Conda roots.
		if(programName.equals("java"))return List.of();
		Path home = Path.of(System.getProperty("user.home"));
		LinkedHashSet<Path> roots = new LinkedHashSet<>();
		Path environmentsFile = home.resolve(".conda/environments.txt");
		try {
			// Each line of environments.txt that is not blank or a comment is an environment root;
			// a read error is ignored, leaving only the default roots.
			if(Files.isReadable(environmentsFile)) {
				for(String line : Files.readAllLines(environmentsFile)) {
					if(!line.isBlank() && !line.startsWith("#"))roots.add(Path.of(line));
				}
			}
		} catch(IOException ignored) {
		}
		// Default install directories come after the listed environments; the set skips any
		// already listed.
		for(String name : List.of("miniforge3", "miniconda3", "anaconda3", "mambaforge")) {
			roots.add(home.resolve(name));
		}
		// Unlike the PATH search, this keeps every usable root/bin/program match in root order.
		return roots.stream()
				.map(root -> root.resolve("bin").resolve(programName))
				.filter(candidate -> isUsableExecutable(programName, candidate))
				.map(candidate -> candidate.toAbsolutePath().toString())
				.toList();
	}

	private static boolean isUsableExecutable(String programName, Path candidate) {
		// The file must be a regular executable file before any process is started for it.
		if(!Files.isRegularFile(candidate) || !Files.isExecutable(candidate))return false;
		return switch(programName) {
			// Output is searched line by line for a Java 17 version string: 'openjdk version
			// "17.0.2"' matches, while '"21.0.1"' or '"1.7"' do not.
			case "java" -> runCommand(List.of(candidate.toString(), "-version")).lines()
					.anyMatch(line -> line.matches(".*version .17[.+\\x22-].*"));
			// Standard error is merged into the output, so the version text is found whichever
			// stream the interpreter uses.
			case "python3" -> runCommand(List.of(candidate.toString(), "--version")).startsWith("Python 3.");
			// Other programs are accepted on the file checks alone.
			default -> true;
		};
	}

	/**
	 * 指定された実行ファイルと同じ場所の hisat2-inspect を基準に、シェルスクリプトで Python 3 候補を列挙し、
	 * hisat2-inspect を実行できるものだけを返す。
	 */
	private static List<String> findCompatiblePythons(String executablePath) {
		Path inspectPath;
		try {
			// A relative path, or one with no file name, cannot locate hisat2-inspect, so the
			// search ends empty.
			Path inputPath = Path.of(PathUtils.unquoteExecutablePath(executablePath.strip()));
			if(!inputPath.isAbsolute() || inputPath.getFileName() == null)return List.of();
			inspectPath = inputPath.resolveSibling("hisat2-inspect");
		} catch(InvalidPathException e) {
			return List.of();
		}
		// On Windows the path is turned into its WSL form by wslpath -u; if that fails the empty
		// result is rejected by the check below.
		String inspectExecutable = SystemUtils.IS_OS_WINDOWS
				? runCommand(List.of("wsl", "--exec", "wslpath", "-u", inspectPath.toString()))
				: inspectPath.toString();
		// Both the script and the probes need an absolute Unix path.
		if(!inspectExecutable.startsWith("/"))return List.of();

		// The script exits with no output if hisat2-inspect is not a readable file. It lists
		// candidate directories, keeps only absolute ones, resolves them with cd -P and pwd -P
		// (dropping those that do not exist) and removes repeats with awk. It then prints each
		// directory's python3 and python3.N files: "python3.11-config" is skipped because
		// "11-config" is not all digits.
		String script = """
				inspect=$1
				platform=$2
				[ -f "$inspect" ] && [ -r "$inspect" ] || exit 0
				candidate_file() {
				    # macOS 標準の起動用スタブが開発ツールのインストールを促すのを避ける。
				    [ "$platform:$1" != "mac:/usr/bin/python3" ] || return 1
				    [ -f "$1" ] && [ -x "$1" ]
				}
				{
				    printf '%s\\n' "${inspect%/*}"
				    printf '%s\\n' "$PATH" | tr ':' '\\n'
				    {
				        cat "$HOME/.conda/environments.txt" 2>/dev/null
				        printf '%s\\n' "$HOME/miniforge3" "$HOME/miniconda3" "$HOME/anaconda3" "$HOME/mambaforge"
				    } | while IFS= read -r env; do
				        case "$env" in /*) printf '%s\\n' "$env/bin" ;; esac
				    done
				    printf '%s\\n' "${PYENV_ROOT:-$HOME/.pyenv}"/versions/*/bin
				    if [ "$platform" = mac ]; then
				        # GUI から起動した場合、Homebrew などのディレクトリは PATH に含まれないことがある。
				        printf '%s\\n' /opt/homebrew/bin /usr/local/bin \
				            /opt/homebrew/opt/python@*/bin /usr/local/opt/python@*/bin \
				            /Library/Frameworks/Python.framework/Versions/*/bin
				    fi
				} | while IFS= read -r directory; do
				    case "$directory" in /*) ;; *) continue ;; esac
				    (cd -P "$directory" 2>/dev/null && pwd -P) || continue
				done | awk '!seen[$0]++' | while IFS= read -r directory; do
				    python="$directory/python3"
				    if candidate_file "$python"; then printf '%s\\n' "$python"; fi
				    # 同じディレクトリにある python3 の別名は重複して表示しない。
				    for candidate in "$directory"/python3.[0-9]*; do
				        case "${candidate##*.}" in ''|*[!0-9]*) continue ;; esac
				        [ "$candidate" -ef "$python" ] && continue
				        if candidate_file "$candidate"; then printf '%s\\n' "$candidate"; fi
				    done
				done
				""";
		// The script is read from standard input (-s); the arguments after -- become $1, the
		// hisat2-inspect path, and $2, the platform tag "wsl" or "mac".
		List<String> shellCommand = SystemUtils.IS_OS_WINDOWS
				? List.of("wsl", "--exec", "sh", "-s", "--", inspectExecutable, "wsl")
				: List.of("/bin/sh", "-s", "--", inspectExecutable, "mac");
		// Lines that are not absolute paths are dropped, and repeats removed keeping the first.
		List<String> candidates = runCommandWithInput(shellCommand, script).lines()
				.filter(line -> line.startsWith("/"))
				.distinct()
				.toList();

		List<String> compatible = new ArrayList<>();
		for(String candidate : candidates) {
			// An interrupt stops the probing early and returns the matches found so far.
			if(Thread.currentThread().isInterrupted())break;
			// Each probe can take up to probeTimeout, so a long list can take minutes.
			if(isPythonCompatible(candidate, inspectExecutable))compatible.add(candidate);
		}
		return compatible;
	}

	private static boolean isPythonCompatible(String python, String inspectExecutable) {
		// Processes are started through resources so the finally block can cancel them and wait
		// for them to stop.
		TaskResources resources = new TaskResources();
		Path output = null;
		try {
			output = Files.createTempFile("subio-python-version-", ".txt");
			// Both commands share one deadline: if the version check takes 15 s, the help run gets
			// the remaining 5 s; Math.max keeps the wait from going negative.
			long deadline = System.nanoTime() + probeTimeout.toNanos();
			List<String> command = new ArrayList<>();
			// On Windows the interpreter is run inside WSL.
			if(SystemUtils.IS_OS_WINDOWS)command.addAll(List.of("wsl", "--exec"));
			command.add(python);
			command.add("--version");
			Process version = resources.start(new ProcessBuilder(command)
					.redirectErrorStream(true)
					.redirectOutput(output.toFile()));
			// The candidate fails on timeout, a non-zero exit, or text not starting with "Python
			// 3.".
			if(!version.waitFor(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)
					|| version.exitValue() != 0
					|| !Files.readString(output, StandardCharsets.UTF_8).startsWith("Python 3."))return false;

			// Removing "--version" leaves the interpreter (after the WSL prefix on Windows), which
			// then runs hisat2-inspect --help.
			command.removeLast();
			command.addAll(List.of(inspectExecutable, "--help"));
			Process help = resources.start(new ProcessBuilder(command)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD));
			// Only a zero exit within the remaining time counts as compatible.
			return help.waitFor(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)
					&& help.exitValue() == 0;
		} catch(IOException ignored) {
			return false;
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} finally {
			// 起動したプロセスの停止と一時ファイルの削除を行い、割り込み状態は復元する。
			boolean interrupted = Thread.interrupted();
			try {
				resources.cancel();
				resources.awaitStopped(Duration.ofSeconds(2));
			} catch(InterruptedException ignored) {
				interrupted = true;
			} finally {
				// The temporary file is deleted even when cancelling fails.
				deleteTempFile(output);
				if(interrupted)Thread.currentThread().interrupt();
			}
		}
	}

	private static String runCommand(List<String> command) {
		// Without input the command gets 5 seconds.
		return runCommandWithInput(command, null);
	}

	/** 標準出力はパイプで詰まらせず、大きな Python 候補リストも一時ファイル経由で取得する。 */
	private static String runCommandWithInput(List<String> command, String input) {
		Process process = null;
		Path output = null;
		Path script = null;
		try {
			// Standard error is merged into the same file, so text written there, such as java
			// -version output, is captured too.
			output = Files.createTempFile("subio-find-", ".txt");
			ProcessBuilder builder = new ProcessBuilder(command)
					.redirectErrorStream(true)
					.redirectOutput(output.toFile());
			if(input != null) {
				// The script text is written to its own temporary file and given to the process as
				// standard input.
				script = Files.createTempFile("subio-find-", ".sh");
				Files.writeString(script, input, StandardCharsets.UTF_8);
				builder.redirectInput(script.toFile());
			}
			process = builder.start();
			// Timeouts are 5 s without input and 10 s with a script; a timeout or non-zero exit
			// gives "".
			if(!process.waitFor(input == null ? 5 : 10, TimeUnit.SECONDS) || process.exitValue() != 0)return "";
			// Strip removes the trailing line break, so a printed path such as the java_home
			// result can be used as is.
			return Files.readString(output, StandardCharsets.UTF_8).strip();
		} catch(IOException ignored) {
			return "";
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			return "";
		} finally {
			// A process still running after a timeout is killed before its files are removed.
			if(process != null && process.isAlive())process.destroyForcibly();
			deleteTempFile(script);
			deleteTempFile(output);
		}
	}

	/**
	 * A null path, meaning the file was never created, is skipped; if deletion fails, removal is
	 * scheduled for JVM exit.
	 */
	private static void deleteTempFile(Path file) {
		if(file == null)return;
		try {
			Files.deleteIfExists(file);
		} catch(IOException ignored) {
			file.toFile().deleteOnExit();
		}
	}

}
