/*
 * Sets LC_ALL, LANG and LANGUAGE to C for a child process. It sets them in the ProcessBuilder
 * environment and, when the command starts with wsl, also as env arguments placed after wsl so
 * they reach the Linux program.
 */
package jp.elvera.framework.rnaseq.external;

import java.util.ArrayList;
import java.util.List;

/**
 * 外部プロセス呼び出し時の言語コンテキストを構成する．
 * <p>
 * Javaの言語設定だけではパイプライン向けにネイティブプログラムが出力するエラーメッセージ，
 * ロケール依存の日付・数値表記，ソート・比較順序等を統一できない場合があるため，POSIXロケール
 * （<code>LC_ALL</code>，<code>LANG</code>，<code>LANGUAGE</code> の <code>C</code>）を
 * 子プロセスに与える．
 */
public final class PipelineProcessLocale {
	//========================================
	// Constructors
	//========================================
	private PipelineProcessLocale() {}
	
	//========================================
	// Public methods
	//========================================
	public static void configure(final ProcessBuilder processBuilder) {
		for (final var name : List.of("LC_ALL", "LANG", "LANGUAGE")) {
			processBuilder.environment().put(name, "C");
		}
		final var command = processBuilder.command();
		// Backslashes become slashes so the base name is found with either separator:
		// C:\Windows\System32\wsl.exe gives wsl.exe. The command must not be empty.
		final var executable = command.get(0).replace('\\', '/');
		final var wslName = executable.substring(executable.lastIndexOf('/') + 1);
		// WSL経由の場合は環境変数が引き継がれないため，envコマンドで明示的に設定する．
		if (wslName.equalsIgnoreCase("wsl") || wslName.equalsIgnoreCase("wsl.exe")) {
			// With a leading --exec the env block goes after it: [wsl, --exec, fastp] becomes
			// [wsl, --exec, env, LC_ALL=C, LANG=C, LANGUAGE=C, fastp].
			final int optionLength = command.size() > 1 && command.get(1).equals("--exec") ? 2 : 1;
			final var wrappedCommand = new ArrayList<String>(command.subList(0, optionLength));
			wrappedCommand.addAll(List.of("env", "LC_ALL=C", "LANG=C", "LANGUAGE=C"));
			wrappedCommand.addAll(command.subList(optionLength, command.size()));
			processBuilder.command(wrappedCommand);
		}
	}
}
