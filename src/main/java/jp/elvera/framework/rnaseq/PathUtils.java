/*
 * Checks paths that the user types for tools, input files and working folders, and opens input
 * that may be gzip-compressed. The is... methods answer quietly with a boolean and log paths that
 * cannot be parsed. The validate... methods read a text component, run the checks step by step,
 * and at the first failing step beep and show a wrapped error dialog. On Windows an executable
 * path may be wrapped in double quotes and may point into the WSL file system, in which case
 * WslUtils runs the check inside WSL. which searches PATH only on systems other than Windows.
 */
package jp.elvera.framework.rnaseq;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.text.WordUtils;

/**
 * ファイルパスとディレクトリパスの検証を行うユーティリティクラスです。
 */
public class PathUtils {

	private static final Logger logger = Logger.getLogger(PathUtils.class.getName());

	private PathUtils() {
	}

	/**
	 * 指定された名前のコマンドを実行できる場合、そのパスを返します。
	 *
	 * @param name コマンド名
	 * @return 実行できる場合はパス、そうでない場合は{@code Optional.empty()}
	 */
	public static Optional<Path> which(final String name) {
		// Windowsでは非対応
		if (SystemUtils.IS_OS_WINDOWS) return Optional.empty();
		// On Windows the method returns before this check, so an empty name there yields empty
		// instead of an exception.
		Validate.notEmpty(name, "name is null or empty.");

		final String path = SystemUtils.getEnvironmentVariable("PATH", null);
		if (path == null) {
			return Optional.empty();
		}
		// Directories are tried in PATH order, and the first executable regular file wins. Empty
		// entries, as from '::', are skipped because Paths.get("", name) would resolve against the
		// working directory.
		return Arrays.stream(path.split(File.pathSeparator))
			.filter(StringUtils::isNotEmpty)
			.map(e -> Paths.get(e, name))
			.filter(Files::exists)
			.filter(Files::isRegularFile)
			.filter(Files::isExecutable)
			.findFirst();
	}

	public static InputStream createInputStream(final Path file) throws IOException {
		InputStream in = Files.newInputStream(file);
		// Only the file name's suffix decides, and case is ignored, so data.GZ is decompressed
		// too.
		if (file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".gz")) {
			// The GZIPInputStream constructor reads the gzip header, so a non-gzip file named .gz
			// fails here. The raw stream is closed before rethrowing so that it is not left open.
			try {
				in = new GZIPInputStream(in);
			}
			catch (final IOException e) {
				try {
					in.close();
				}
				catch (final IOException e2) {
					e.addSuppressed(e2);
				}
				throw e;
			}
		}
		return in;
	}

	public static boolean isValidExecutableFile(final String path) {
		if (StringUtils.isEmpty(path)) return false;

		Path file = null;
		try {
			// On Windows the surrounding double quotes are stripped first, so a quoted pasted path
			// still parses.
			file = Path.of(unquoteExecutablePath(path));
			// Paths into the WSL file system are checked by running test inside WSL, and all other
			// paths by the local file system.
			if (SystemUtils.IS_OS_WINDOWS && WslUtils.isWslPath(file)) {
				return WslUtils.isExecutableInWsl(file);
			}
			else {
				return Files.isRegularFile(file) && Files.isExecutable(file);
			}
		}
		catch (final InvalidPathException e) {
			logger.log(Level.WARNING, String.format("Invalid path: %s", file), e);
			return false;
		}
	}

	public static String unquoteExecutablePath(final String path) {
		if (SystemUtils.IS_OS_WINDOWS) {
			return StringUtils.unwrap(path, '"');
		}
		return path;
	}

	/**
	 * The file name must end with one of the extensions. endsWithAny is case-sensitive, and with
	 * no extensions given it matches nothing, so every file is rejected.
	 */
	public static boolean isValidReadableFile(final String path, final String... extensions) {
		if (StringUtils.isEmpty(path)) return false;

		Path file = null;
		try {
			file = Path.of(path);
			return Files.isRegularFile(file) &&
				Files.isReadable(file) &&
				StringUtils.endsWithAny(file.getFileName().toString(), extensions);
		}
		catch (final InvalidPathException e) {
			logger.log(Level.WARNING, String.format("Invalid path: %s", file), e);
			return false;
		}
	}

	public static boolean isValidReadableAndWritableDirectory(final String path) {
		if (StringUtils.isEmpty(path)) return false;

		Path directory = null;
		try {
			directory = Path.of(path);
			return Files.isDirectory(directory) &&
				Files.isReadable(directory) &&
				Files.isWritable(directory);
		}
		catch (final InvalidPathException e) {
			logger.log(Level.WARNING, String.format("Invalid path: %s", directory), e);
			return false;
		}
	}

	/**
	 * The checks run in the order set, exists, executable, so the user sees the most specific
	 * message. isValidExecutableFile later parses the path again for the last step.
	 */
	public static boolean validateExecutableFilePath(final JTextComponent component, final String executableName) {
		final String path = component.getText();
		if (StringUtils.isEmpty(path)) {
			showErrorDialog(component, String.format("The path to %s executable is not set.", executableName));
			return false;
		}
		try {
			final Path file = Path.of(unquoteExecutablePath(path));
			// Existence is tested locally only for paths outside WSL. A missing WSL path is left
			// to isValidExecutableFile and gets the not-found message.
			if ((!SystemUtils.IS_OS_WINDOWS || !WslUtils.isWslPath(file)) &&
				Files.notExists(file)) {
				// Throwing here sends a missing file to the same dialog as a path that cannot be
				// parsed.
				throw new InvalidPathException("", "");
			}
		}
		catch (final InvalidPathException e) {
			showErrorDialog(component, "The path is not valid or does not exist.");
			return false;
		}
		if (!isValidExecutableFile(path)) {
			showErrorDialog(component, String.format("Not found %s executable in the path.", executableName));
			return false;
		}
		return true;
	}

	public static boolean validateReadableFilePath(final JTextComponent component, final String fileName, final String... extensions) {
		final String path = component.getText();
		if (StringUtils.isEmpty(path)) {
			showErrorDialog(component, String.format("The path to %s is not set.", fileName));
			return false;
		}
		try {
			// Unlike the executable check, this one does not strip quotes, so a quoted path ends
			// in the not-valid dialog.
			if (Files.notExists(Path.of(path))) {
				throw new InvalidPathException("", "");
			}
		}
		catch (final InvalidPathException e) {
			showErrorDialog(component, "The path is not valid or does not exist.");
			return false;
		}
		if (!isValidReadableFile(path, extensions)) {
			showErrorDialog(component, String.format("Not found %s in the path.", fileName));
			return false;
		}
		return true;
	}

	public static boolean validateReadableAndWritableDirectoryPath(final JTextComponent component) {
		final String path = component.getText();
		if (StringUtils.isEmpty(path)) {
			showErrorDialog(component, "The path to directory is not set.");
			return false;
		}
		Path directory;
		try {
			directory = Path.of(path);
			if (Files.notExists(directory)) {
				throw new InvalidPathException("", "");
			}
		}
		catch (final InvalidPathException e) {
			showErrorDialog(component, "The path is not valid or does not exist.");
			return false;
		}
		// Each failing property gets its own message, checked in the order directory, readable,
		// writable.
		if (!Files.isDirectory(directory)) {
			showErrorDialog(component, "Not found directory in the path.");
			return false;
		}
		if (!Files.isReadable(directory)) {
			showErrorDialog(component, "The directory is not readable.");
			return false;
		}
		if (!Files.isWritable(directory)) {
			showErrorDialog(component, "The directory is not writable.");
			return false;
		}
		return true;
	}

	private static void showErrorDialog(final Component parentComponent,
		final String message)
	{
		// WordUtilsでメッセージを自動的に折り返す
		final int wrapLength = 40;
		final String newLineMarker = "\n";
		final boolean onlyWrapOnWordBoundaries = true;

		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(parentComponent, //
			WordUtils.wrap(message, wrapLength, newLineMarker,
				onlyWrapOnWordBoundaries), //
			null, //
			JOptionPane.ERROR_MESSAGE);
	}
}
