/*
 * Wraps the WSL command-line tools for use on Windows: detecting WSL, turning Windows paths into
 * Linux paths, testing whether a file is executable inside WSL, and building the HTML help message
 * about WSL. The public methods call requireWindows first and throw UnsupportedOperationException
 * on other platforms. The package-private isWslPath and isExecutableInWsl skip that check, and
 * PathUtils calls them only after its own Windows test. isExecutableInWsl relies on wslPath, where
 * an empty string stands for any failure to convert.
 */
package jp.elvera.framework.rnaseq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JEditorPane;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.text.WordUtils;

/**
 * WSL (Windows Subsystem for Linux) に関連したユーティリティ・クラスです。
 */
public final class WslUtils {

	private static final Logger logger = Logger.getLogger(WslUtils.class.getName());
	/**
	 * Target of the tutorial link added at the end of the introduction message.
	 */
	private static final String tutorialUrl =
		"https://docs.example/info_technical/349/the-preparation-of-the-rna-seq-fastq-file-processing-windows10-version?ref=pl";

	private WslUtils() {
	}
	
	/**
	 * WSLがインストールされているかを確認します。
	 * 2つのコマンド {@code wsl --list} と {@code wslconfig /list} を実行し、
	 * いずれかのコマンドが成功コード(0)で終了した場合に{@code true}を返します。
	 * @return WSLがインストールされている場合{@code true}、そうでない場合{@code false}
	 */
	public static boolean isWslInstalled() {
		requireWindows();

		// anyMatch stops at the first command that exits with 0, so wslconfig runs only when wsl
		// --list fails or cannot start.
		return Stream.of( //
			List.of("wsl", "--list"), //
			List.of("wslconfig", "/list")) // 
			.anyMatch(command -> {
				final ProcessBuilder builder = new ProcessBuilder(command);
				final int code;
				try {
					final List<String> lines = new ArrayList<>();
					final Process process = builder.start();
					// Standard output is read to the end before standard error. Both are gathered
					// into lines, which are logged only on a nonzero exit.
					try (final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
						final BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream())))
					{
						out.lines().forEach(lines::add);
						err.lines().forEach(lines::add);
					}
					code = process.waitFor();
					if (code != 0) {
						logger.warning(String.format("The command(%s) returned with an error(code=%d)", command, code));
						lines.forEach(logger::warning);
					}
				}
				catch (final InterruptedException | IOException e) {
					logger.log(Level.WARNING, String.format("Failed to execute command: %s", command), e);
					// The interrupt flag is restored so callers still see it, and the command then
					// counts as failed.
					if (e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
					return false;
				}
				return 0 == code;
			});
	}
	
	/**
	 * WSLのパスを取得します。
	 * @param windowsPath Windowsのパス
	 * @return WSLのパス
	 */
	public static String wslPath(final Path windowsPath) {
		requireWindows();

		final ProcessBuilder builder;
		// Paths already inside the WSL share are converted by running wslpath -u directly through
		// --exec. Other paths run wslpath through plain wsl, with the path placed in double
		// quotes.
		if (isWslPath(windowsPath)) {
			// Windows上のWSL絶対パス（\\wsl$\、\\wsl.localhost\）を「現在のディストリビューション」の
			// Linuxパスに変換
			builder = new ProcessBuilder("wsl", "--exec", "wslpath", "-u", windowsPath.toString()); 
		}
		else {
			// Windows上から見た通常のパス（C:\\etc\ 等）をLinuxパスに変換
			builder = new ProcessBuilder( "wsl", "wslpath", String.format("\"%s\"", windowsPath));
		}

		final Process process;
		try {
			process = builder.start();
		}
		catch (final IOException e) {
			// A failure to start or to read yields an empty string, which isExecutableInWsl treats
			// as not executable. Only the first output line is used.
			return "";
		}
		try (final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			return out.lines().findFirst().orElse("");
		}
		catch (final IOException e) {
			return "";
		}
	}
	
	/**
	 * WSLのファイルパスかどうかを調べます。
	 * @param path Windowsのパス
	 * @return WSLのファイルパスの場合は{@code true}．そうでなければ{@code false}
	 */
	static boolean isWslPath(final Path path) {
		String pathString = path.toString().toLowerCase(Locale.ROOT);
		// Matching is done on the lower-cased string, so \\WSL$\ and \\wsl.localhost\ count in any
		// case.
		return pathString.startsWith("\\\\wsl.localhost\\") || pathString.startsWith("\\\\wsl$\\");
	}
	
	/**
	 * 指定したファイルがWSL上で実行可能かチェックします。
	 * @param path Windowsのパス
	 * @return WSL上で実行可能な場合は{@code true}、そうでない場合{@code false}
	 */
	static boolean isExecutableInWsl(final Path path) {
		final String linuxPath = wslPath(path);
		if (linuxPath.isEmpty()) {
			return false;
		}
		Process process = null;
		try {
			// The operands -f and -x, joined by -a, require a regular file with the execute bit,
			// and each operand needs the path. Output is discarded because only the exit code
			// matters.
			process = new ProcessBuilder("wsl", "--exec", "test", "-f", linuxPath, "-a", "-x", linuxPath)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD)
				.start();
			// The wait is at most 5 seconds. A timeout gives false, and the finally block kills
			// the process if it is still running.
			return process.waitFor(5, TimeUnit.SECONDS) && process.exitValue() == 0;
		}
		catch (final IOException e) {
			return false;
		}
		catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		finally {
			if (process != null && process.isAlive()) {
				process.destroyForcibly();
			}
		}
	}

	public static JEditorPane createWslIntroductionMessage() {
		requireWindows();

		// The paragraph is wrapped at 88 characters with <br/> as the line break and long words
		// kept whole. As a result a phrase can be split by a <br/>.
		String message = String.format("<p>For Windows Users;</p><p>%s</p>",
			WordUtils.wrap(
				"You are about to run the Linux programs on a Windows computer. To make them work, "
					+ "you have to activate Windows Subsystem for Linux (WSL) and install Ubuntu. The WSL works on Windows 10, or later, maybe.",
				88, "<br/>", false, " "));

		// 空白と<br/>を同一視する正規表現で置換対象を探す
		for (final Map.Entry<String, String> e : new WslMessageReplacements().entrySet()) {
			// 置換対象の英単語を正規表現に埋め込む
			final String patternString = StringUtils.replace(e.getKey(), " ", "( |<br/>)");
			// Each space in a key becomes ( |<br/>), so a phrase still matches after wrapping put
			// a <br/> into it. Keys are used as regex, so special characters in them act as regex
			// syntax.
			final Pattern re = Pattern.compile(patternString);
			final Matcher m = re.matcher(message);
			// Only the first match's exact text, including any <br/>, goes into the value's format
			// string. For example, a key 'A B' matching 'A<br/>B' gives String.format(value,
			// 'A<br/>B'), and StringUtils.replace then swaps every copy of that text.
			if (m.find()) {
				final String hitString = m.group();
				// 値の書式に一致部分を埋め込む
				final String replacement = String.format(e.getValue(), hitString);
				message = StringUtils.replace(message, hitString, replacement);
			}
		}

		final StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(message);
		messageBuilder.append("<p>Instruction:</p>");
		messageBuilder.append("<ol>");
		messageBuilder.append("<li>Activate WSL.</li>");
		messageBuilder.append("<li>Get Ubuntu from the Microsoft App Store.</li>");
		messageBuilder.append("<li>Launch Ubuntu to initialize it. Set the username and password for the Linux.</li>");
		messageBuilder.append("</ol>");
		final String tutorialLink = String.format("<p><a href=\"%s\">See the tutorial \"The preparation of the RNA-Seq FASTQ file processing.\"</a></p>",
			tutorialUrl);
		messageBuilder.append(tutorialLink);
		return FrameworkComponentUtilities.createHtmlMessage(messageBuilder.toString());
	}
	
	/**
	 * Every public method of this class calls this guard first.
	 */
	private static void requireWindows() {
		if (!SystemUtils.IS_OS_WINDOWS) {
			throw new UnsupportedOperationException("This platform is not Windows."); 
		}
	}
}
