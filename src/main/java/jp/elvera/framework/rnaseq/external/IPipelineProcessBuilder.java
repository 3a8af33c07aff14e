/*
 * Launches an external pipeline program through ProcessBuilder, running it under WSL on Windows.
 * Implementers supply getCommand and getWorkingDirectory; createBuilder combines them with the
 * POSIX locale setup, and start launches the result. transformPath maps paths into the form the
 * child sees, and the static helpers report the core count and the --version output of an
 * executable.
 */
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
 * パイプラインのプロセスとして外部プログラムを呼び出すためのインターフェイス．
 * <p>
 * プラットフォームに依存しない形でプログラムの実行を行うことを保証するために，
 * Windows上で呼び出す場合にはWSL（Windows Subsystem for Linux）を経由して実行を行う．
 * <p>
 * なお，WSLが使用できない等の理由で該当しないアプリケーションを呼び出す場合は，
 * 子クラスでそのような仕様当のオーバーライドをしなければならない．
 */
public interface IPipelineProcessBuilder {
	/**
	 * プロセスビルダーを生成する．
	 * 
	 * @return プロセスビルダー
	 */
	public default ProcessBuilder createBuilder() {
		// The command must be set before PipelineProcessLocale.configure, which reads its first
		// element and may rewrite the command to add env.
		final var builder = new ProcessBuilder(this.getCommand());
		PipelineProcessLocale.configure(builder);
		final var path = this.getWorkingDirectory();
		// A null directory leaves the builder's default, which is the current directory of this
		// JVM.
		if (path != null) {
			builder.directory(path.toFile());
		}
		return builder;
	}
	
	/**
	 * 外部プロセスを起動する．
	 * <p>
	 * 子プロセスにはPOSIXロケールが設定されるため，
	 * 外部プログラム等の出力（ログファイル等）の言語が統一される．
	 * 
	 * @return プロセス
	 * @throws IOException
	 *             ファイル入出力例外
	 */
	public default Process start() throws IOException {
		return this.createBuilder().start();
	}
	
	/**
	 * プロセスのコマンドを取得する．
	 * <p>
	 * リスト形式にすることでパラメーターに含まれるホワイトスペースの取り扱いが容易になる．
	 * 
	 * @return プロセスのコマンド
	 */
	public List<String> getCommand();
	
	/**
	 * ワーキングディレクトリのパスを取得する．
	 * 
	 * @return ワーキングディレクトリのパス
	 */
	public Path getWorkingDirectory();
	
	/**
	 * コマンド引数のパス指定に用いるために，パスの文字列を取得する．
	 * <p>
	 * 例えば，Windows環境でWSLを利用して実行する場合に通常のパス文字列ではWSL内から参照できないため，
	 * WSLのファイルシステムを経由したパスを取得する必要がある．
	 * 
	 * @param path
	 *            パス
	 * @return プロセス実行に用いる際のパス文字列
	 */
	public default String transformPath(final Path path) {
		// On other platforms the path string is used unchanged; a null path becomes the text null.
		return SystemUtils.IS_OS_WINDOWS ? WslUtils.wslPath(path) : Objects.toString(path);
	}
	
	/**
	 * システムで使用可能なCPUコアの数を取得する．
	 * 
	 * @return CPUコアの数
	 */
	public static int getCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}
	
	/**
	 * 実行ファイルを <code>--version</code> 付きで実行し，その出力からバージョン情報等を取得する．
	 * 
	 * @param path
	 *            実行ファイルへのパス
	 * @return 取得したバージョン情報の文字列（取得できない場合は "Unknown"）
	 */
	public static String getVersion(final Path path) {
		final var result = new ArrayList<String>();
		
		final var command = new ArrayList<String>();
		if (SystemUtils.IS_OS_WINDOWS) {
			command.add("wsl");
			command.add(WslUtils.wslPath(path));
		} else {
			command.add(Objects.toString(path));
		}
		command.add("--version");
		
		final Process process;
		// Any failure to start, read or wait returns Unknown instead of throwing; the exit status
		// is not checked.
		try {
			process = new ProcessBuilder(command).start();
		} catch (final IOException exception) {
			return "Unknown";
		}
		try (var out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		     var err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
			// Standard output lines come first, then standard error lines, all joined by newlines
			// at the end; no output at all yields an empty string.
			out.lines().forEach(result::add);
			err.lines().forEach(result::add);
		} catch (IOException exception) {
			return "Unknown";
		}
		try {
			process.waitFor();
		} catch (InterruptedException exception) {
			return "Unknown";
		}
		
		return String.join("\n", result);
	}
}
