/*
 * Builds the argument list that runs fastp on one or two FASTQ files, going through WSL on
 * Windows. The constructor checks every input and output path and stores each one as an absolute
 * path. getCommand turns the free-form option string into arguments by passing it through
 * tokenize, toOptionMap, removeKnownOptions and toArgList. It then puts the executable (and wsl)
 * in front and appends the inputs, outputs, report paths and a thread count it computes itself.
 * The child process starts in the directory of the first destination.
 */
package jp.elvera.framework.rnaseq.external;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import jp.elvera.framework.rnaseq.PathUtils;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;

/**
 * Generator of Fastp process.
 */
public class FastpProcessBuilder implements IPipelineProcessBuilder {
	//========================================
	// Member fields
	//========================================
	/**
	 * Fastp executable.
	 */
	private final Path executable;
	
	/**
	 * Source FASTQ files.
	 */
	private final List<Path> sources;
	
	/**
	 * Destination FASTQ files.
	 */
	private final List<Path> destinations;
	
	/**
	 * Path of JSON report.
	 */
	private final Path json;
	
	/**
	 * Path of HTML report.
	 */
	private final Path html;
	
	/**
	 * Additional parameters.
	 */
	private final String options;
	
	/**
	 * Use multi-thread.
	 */
	private final boolean multiThreaded;
	
	//========================================
	// Constructors
	//========================================
	/**
	 * Constructor.
	 * 
	 * @param executable
	 *            Fastp executable
	 * @param sources
	 *            FASTQ files before trimming
	 * @param destinations
	 *            FASTQ files after trimming
	 * @param json
	 *            Path of JSON report
	 * @param html
	 *            Path of HTML report
	 * @param options
	 *            Additional parameters
	 * @param multiThreaded
	 *            Use multi-thread
	 */
	public FastpProcessBuilder(final Path executable,
	                           final List<Path> sources, final List<Path> destinations,
	                           final Path json, final Path html,
	                           final String options,
	                           final boolean multiThreaded) {
		// Checks run in parameter order and stop at the first failure: Validate.notNull throws
		// NullPointerException and Validate.isTrue throws IllegalArgumentException, so invalid
		// input sets no field.
		Validate.notNull(executable, "executable is null.");
		Validate.isTrue(PathUtils.isValidExecutableFile(executable.toString()),
		                "Invalid executable: %s", executable);
		Validate.notNull(sources, "sources is null.");
		// One source is single-end input and two are a read pair; the index in each message below
		// is zero-based, as in the list.
		Validate.isTrue(1 <= sources.size() && sources.size() <= 2,
		                "sources must contains 1 or 2 paths.");
		for (int index = 0; index < sources.size(); ++index) {
			final var source = sources.get(index);
			Validate.notNull(source, String.format("sources[%d] is null.", index));
			Validate.isTrue(Files.exists(source),
			                String.format("sources[%d] doesn't exist.", index));
			Validate.isTrue(Files.isRegularFile(source),
			                String.format("sources[%d] is not a file.", index));
			Validate.isTrue(Files.isReadable(source),
			                String.format("sources[%d] can't be read.", index));
		}
		Validate.notNull(destinations, "destinations is null.");
		// Each destination pairs with the source at the same index, so getCommand can emit --outN
		// next to --inN.
		Validate.isTrue(destinations.size() == sources.size(),
		                "destinations must have same length to sources.");
		for (int index = 0; index < destinations.size(); ++index) {
			final var destination = destinations.get(index);
			Validate.notNull(destination, String.format("destinations[%d] is null.", index));
			// Outputs must not exist yet. The parent is checked after toAbsolutePath, so a bare
			// name such as out.fq resolves against the current directory and still has a parent;
			// the reports below follow the same rule.
			Validate.isTrue(Files.notExists(destination),
			                String.format("destinations[%d] already exists.", index));
			Validate.isTrue(Files.exists(destination.toAbsolutePath().getParent()),
			                String.format("The parent of destinations[%d] doesn't exist.", index));
		}
		Validate.notNull(json, "json is null.");
		Validate.isTrue(Files.notExists(json), "json already exists: %s", json);
		Validate.isTrue(Files.exists(json.toAbsolutePath().getParent()), "The parent of json does not exist: %s",
		                json.toAbsolutePath().getParent());
		Validate.notNull(html, "html is null.");
		Validate.isTrue(Files.notExists(html), "html already exists: %s", html);
		Validate.isTrue(Files.exists(html.toAbsolutePath().getParent()), "The parent of html does not exist: %s",
		                html.toAbsolutePath().getParent());
		// An empty options string is allowed and adds no arguments, because tokenize skips empty
		// pieces.
		Validate.notNull(options, "options is null.");
		// Sources, destinations, reports and the executable are made absolute so they resolve the same way
		// once the child starts in the destination directory.
		this.executable = executable.toAbsolutePath();
		this.sources = sources.stream()
		                      .map(Path::toAbsolutePath)
		                      .collect(Collectors.toList());
		this.destinations = destinations.stream()
		                                .map(Path::toAbsolutePath)
		                                .collect(Collectors.toList());
		this.json = json.toAbsolutePath();
		this.html = html.toAbsolutePath();
		this.options = options;
		this.multiThreaded = multiThreaded;
	}
	
	//========================================
	// Implemented methods
	//========================================
	@Override
	public List<String> getCommand() {
		// User options come first in the list; the executable and wsl are inserted in front of
		// them, and the managed --in, --out, --json, --html and --thread arguments are appended
		// after them.
		final var list = parseOptions(this.options);
		
		// 実行ファイル（Fastp）
		list.add(0, this.transformPath(this.executable));
		// Inserting at index 0 after the executable puts wsl ahead of it, giving wsl fastp ... on
		// Windows, where transformPath has already given each path its WSL form.
		if (SystemUtils.IS_OS_WINDOWS) {
			list.add(0, "wsl");
		}
		
		// 入力ファイル
		for (int index = 0; index < this.sources.size(); ++index) {
			// Indexes 0 and 1 give --in1 and --in2, and the outputs below are numbered the same
			// way; with one source only --in1 and --out1 are emitted.
			final var option = String.format("--in%d", index + 1);
			list.add(option);
			list.add(this.transformPath(this.sources.get(index)));
		}
		
		// 出力ファイル
		for (int index = 0; index < this.destinations.size(); ++index) {
			final var option = String.format("--out%d", index + 1);
			list.add(option);
			list.add(this.transformPath(this.destinations.get(index)));
		}
		
		// JSON・HTMLレポート
		list.add("--json");
		list.add(this.transformPath(this.json));
		list.add("--html");
		list.add(this.transformPath(this.html));
		
		// スレッド数（3コア以上の場合のみ，コア数-1で並列化する）
		list.add("--thread");
		final int cores = IPipelineProcessBuilder.getCoreCount();
		// Leaves one core free: with multiThreaded set, 8 cores give 7 threads, while 2 cores, or
		// multiThreaded off, give 1.
		if (this.multiThreaded && 3 <= cores) {
			list.add(Integer.toString(cores - 1));
		} else {
			list.add("1");
		}
		
		return list;
	}
	
	/**
	 * Destinations are absolute and their parent was checked to exist, so the parent of the first
	 * destination is an existing directory for the child.
	 */
	@Override
	public Path getWorkingDirectory() {
		// 出力ディレクトリ
		return this.destinations.get(0).getParent();
	}
	
	//========================================
	// Internal methods
	//========================================
	/**
	 * 与えられたオプション引数を解析し，値を整理して取得する．
	 * 
	 * @param target
	 *            対象とするオプション引数
	 * @return 解析済み引数
	 */
	private List<String> parseOptions(final String target) {
		// Known keys are removed before flattening, so options that getCommand sets itself never
		// appear twice.
		return toArgList(removeKnownOptions(toOptionMap(tokenize(target))));
	}
	
	/**
	 * 各パラメーターをコマンド引数ごとにトークナイズする．
	 * 
	 * @param target
	 *            対象文字列
	 * @return 文字列のリスト
	 */
	private List<String> tokenize(final String target) {
		// Splits on whitespace and '=', then rejoins pieces inside quotes with single spaces,
		// keeping the quote characters. For example, --adapter_sequence "AG CT" -q=20 becomes
		// --adapter_sequence, "AG CT", -q, 20.
		final var tokens = new ArrayList<String>();
		boolean isInDoubleQuote = false;
		boolean isInSingleQuote = false;
		for (final var token : target.split("[\\s=]")) {
			// Empty pieces from repeated separators are dropped outside quotes but kept inside,
			// where each one adds an extra space to the quoted token.
			if (token.isEmpty() && !isInDoubleQuote && !isInSingleQuote) {
				continue;
			}
			
			if (tokens.isEmpty()) {
				tokens.add(token);
				isInDoubleQuote |= opensQuote(token, "\"");
				isInSingleQuote |= opensQuote(token, "'");
			} else {
				final var last = tokens.get(tokens.size() - 1);
				
				if (isInDoubleQuote) {
					tokens.set(tokens.size() - 1, String.format("%s %s", last, token));
					// The quote closes when a piece ends with the same quote character; until then
					// each piece is appended to the last token.
					isInDoubleQuote = !token.endsWith("\"");
				} else if (isInSingleQuote) {
					tokens.set(tokens.size() - 1, String.format("%s %s", last, token));
					isInSingleQuote = !token.endsWith("'");
				} else {
					tokens.add(token);
					isInDoubleQuote |= opensQuote(token, "\"");
					isInSingleQuote |= opensQuote(token, "'");
				}
			}
		}
		return tokens;
	}
	
	/**
	 * Whether the token opens a quote that it does not also close.
	 */
	private static boolean opensQuote(final String token, final String quote) {
		// A lone quote character counts as opening a quote; a token such as "abc", which starts
		// and ends with the quote, is already closed and returns false.
		return token.startsWith(quote) && (token.length() == 1 || !token.endsWith(quote));
	}
	
	/**
	 * パラメーターマップを生成する．（値を持たないオプションにはnullを設定する．）
	 * 
	 * @param tokens
	 *            オプション引数のトークンリスト
	 * @return パラメーターマップ
	 */
	private LinkedHashMap<String, String> toOptionMap(final List<String> tokens) {
		// A token starting with '-' becomes a key with a null value, and the next non-dash token
		// becomes its value and clears the key. So a second bare token, or one before any key, is
		// discarded. A repeated key keeps its first position and its latest value.
		final var map = new LinkedHashMap<String, String>();
		String key = null;
		for (final var token : tokens) {
			if (token.startsWith("-")) {
				key = token;
				map.put(key, null);
			} else if (key != null) {
				map.put(key, token);
				key = null;
			}
		}
		return map;
	}
	
	/**
	 * このクラスが設定するオプション，および使用できないオプションをmapから除外する．
	 * 
	 * @param options
	 *            パラメーターマップ
	 * @return Fastpの引数に加えるべきオプション値
	 */
	private LinkedHashMap<String, String>
	removeKnownOptions(final LinkedHashMap<String, String> options) {
		// Keys are matched exactly in both short and long spelling. A form like --in1=x is still
		// caught because tokenize splits on '='.
		final var registered = Set.of(
			"-i", "--in1",
			"-o", "--out1",
			"-I", "--in2",
			"-O", "--out2",
			"-j", "--json",
			"-h", "--html",
			"-w", "--thread",
			"-s", "--split",
			"-S", "--split_by_lines",
			"-d", "--split_prefix_digits"
		);
		final var result = new LinkedHashMap<String, String>();
		options.forEach((key, value) -> {
			if (!registered.contains(key)) {
				result.put(key, value);
			}
		});
		return result;
	}
	
	/**
	 * コマンド引数のリストを生成する．
	 * 
	 * @param options
	 *            パラメーターマップ
	 * @return コマンド引数のリスト
	 */
	private List<String> toArgList(final LinkedHashMap<String, String> options) {
		final var args = new ArrayList<String>();
		// Writes a value only for keys that had one; for example, {-q: 20, --dedup: null} becomes
		// -q 20 --dedup.
		options.forEach((key, value) -> {
			args.add(key);
			if (value != null) {
				args.add(value);
			}
		});
		return args;
	}
	
}
