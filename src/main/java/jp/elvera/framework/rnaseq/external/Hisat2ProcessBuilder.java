package jp.elvera.framework.rnaseq.external;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import jp.elvera.framework.rnaseq.PathUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;

/**
 * Generator of HISAT2 process.
 */
public class Hisat2ProcessBuilder implements IPipelineProcessBuilder {
	//========================================
	// Member fields
	//========================================
	/**
	 * HISAT2 executable.
	 */
	private final Path executable;
	
	/**
	 * HISAT2 index.
	 */
	private final Path index;
	
	/**
	 * Source FASTQ files.
	 */
	private final List<Path> sources;
	
	/**
	 * Destination SAM file.
	 */
	private final Path destination;
	
	/**
	 * Path of summary report.
	 */
	private final Path summary;
	
	/**
	 * Temporary directory (nullable).
	 */
	private final String tempDirectory;
	
	/**
	 * Number of threads.
	 */
	private final int threadCount;
	
	//========================================
	// Constructors
	//========================================
	/**
	 * Constructor.
	 * 
	 * @param executable
	 *            HISAT2 executable
	 * @param index
	 *            HISAT2 index
	 * @param sources
	 *            Source FASTQ files
	 * @param destination
	 *            SAM file
	 * @param summary
	 *            Path of summary file
	 * @param multiThreaded
	 *            Use multi-thread
	 */
	public Hisat2ProcessBuilder(final Path executable,
	                            final Path index,
	                            final List<Path> sources,
	                            final Path destination,
	                            final Path summary,
	                            final boolean multiThreaded) {
		this(executable, index, sources, destination, summary, multiThreaded, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param executable
	 *            HISAT2 executable
	 * @param index
	 *            HISAT2 index
	 * @param sources
	 *            Source FASTQ files
	 * @param destination
	 *            SAM file
	 * @param summary
	 *            Path of summary file
	 * @param multiThreaded
	 *            Use multi-thread
	 * @param tempDirectory
	 *            Path of temporary directory, or null
	 */
	public Hisat2ProcessBuilder(final Path executable,
	                            final Path index,
	                            final List<Path> sources,
	                            final Path destination,
	                            final Path summary,
	                            final boolean multiThreaded,
	                            final String tempDirectory) {
		// With multiThreaded on and 4 cores this gives 3 threads; with it off or fewer than 3 cores it
		// gives 1.
		this(executable, index, sources, destination, summary, multiThreaded, tempDirectory,
		     multiThreaded && IPipelineProcessBuilder.getCoreCount() >= 3 ?
		     	IPipelineProcessBuilder.getCoreCount() - 1 : 1);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param executable
	 *            HISAT2 executable
	 * @param index
	 *            HISAT2 index
	 * @param sources
	 *            Source FASTQ files
	 * @param destination
	 *            SAM file
	 * @param summary
	 *            Path of summary file
	 * @param multiThreaded
	 *            Use multi-thread
	 * @param tempDirectory
	 *            Path of temporary directory, or null
	 * @param threadCount
	 * 			  Number of threads
	 */
	public Hisat2ProcessBuilder(final Path executable,
	                            final Path index,
	                            final List<Path> sources,
	                            final Path destination,
	                            final Path summary,
	                            final boolean multiThreaded,
	                            final String tempDirectory,
	                            final int threadCount) {
		// Check executable.
		Validate.notNull(executable, "executable is null.");
		Validate.isTrue(PathUtils.isValidExecutableFile(executable.toString()),
		                "Invalid executable: %s", executable);
		
		// Check index.
		Validate.notNull(index, "index is null.");
		// The index is a base name without suffix. For "genome", the files genome.1.ht2 through
		// genome.8.ht2 must all exist.
		IntStream.range(1, 9)
		         .forEach((i) -> {
		         	final var path = Path.of(String.format("%s.%d.ht2", index.toString(), i));
		         	Validate.isTrue(Files.exists(path), String.format("%s doesn't exist.", path));
		         	Validate.isTrue(Files.isRegularFile(path), String.format("%s is not a file.", path));
		         	Validate.isTrue(Files.isReadable(path), String.format("%s can't be read.", path));
		         });
		
		// Check sources.
		Validate.notNull(sources, "sources is null.");
		// One source is passed with -U, and two are passed with -1 and -2.
		Validate.isTrue(1 <= sources.size() && sources.size() <= 2,
		                "sources must contains 1 or 2 paths.");
		for (int sourceIndex = 0; sourceIndex < sources.size(); ++sourceIndex) {
			final var source = sources.get(sourceIndex);
			Validate.notNull(source, String.format("sources[%d] is null.", sourceIndex));
			Validate.isTrue(Files.exists(source),
			                String.format("sources[%d] doesn't exist.", sourceIndex));
			Validate.isTrue(Files.isRegularFile(source),
			                String.format("sources[%d] is not a file.", sourceIndex));
			Validate.isTrue(Files.isReadable(source),
			                String.format("sources[%d] can't be read.", sourceIndex));
		}
		
		// Check destination
		Validate.notNull(destination, "destination is null.");
		// An existing SAM or summary file is rejected rather than overwritten, and its directory
		// must already exist.
		Validate.isTrue(Files.notExists(destination), "destination already exists.");
		Validate.isTrue(Files.exists(destination.getParent()),
		                "The parent of destination doesn't exist.");
		
		// Check summary.
		Validate.notNull(summary, "summary is null.");
		Validate.isTrue(Files.notExists(summary), "summary already exists");
		Validate.isTrue(Files.exists(summary.getParent()),
		                "The parent of summary doesn't exist.");
		
		this.executable = executable;
		this.index = index.toAbsolutePath();
		this.sources = sources.stream()
		                      .map(Path::toAbsolutePath)
		                      .collect(Collectors.toList());
		this.destination = destination.toAbsolutePath();
		this.summary = summary.toAbsolutePath();
		
		// テンポラリディレクトリパスの妥当性を確認する．
		Validate.isTrue(tempDirectory == null
		                || (!tempDirectory.isBlank()
		                    && !tempDirectory.contains("\n") && !tempDirectory.contains("\r")),
		                "Invalid temporary directory");
		this.tempDirectory = tempDirectory;
		// Explicit callers must pass at least 1. The derived count from the other constructors is
		// always at least 1.
		Validate.isTrue(threadCount >= 1, "Thread count must be positive");
		this.threadCount = threadCount;
	}
	
	//========================================
	// Implemented methods
	//========================================
	@Override
	public List<String> getCommand() {
		final var command = new ArrayList<String>();
		
		// 実行ファイル（HISAT2）
		if (SystemUtils.IS_OS_WINDOWS) {
			command.add("wsl");
		}
		// The executable goes through executablePath, which skips the space escaping applied to
		// every other path.
		command.add(this.executablePath());
		
		// テンポラリディレクトリパスの設定
		if (this.tempDirectory != null) {
			// These three arguments sit directly after the executable, ahead of the "--" and every
			// other option.
			command.add("--temp-directory");
			command.add(this.tempDirectory);
			command.add("--");
		}
		
		// 汎用オプション
		command.add("--dta");
		command.add("--time");
		
		// サマリファイル指定
		command.add("--summary-file");
		command.add(this.transformPath(this.summary));
		command.add("--new-summary");
		command.add("--met-stderr");
		
		// インデクス
		command.add("-x");
		command.add(transformPath(this.index));
		
		// 入力
		if (this.sources.size() == 1) {
			command.add("-U");
			command.add(this.transformPath(this.sources.get(0)));
		} else {
			// The constructor caps sources at two, so this loop covers exactly the paired case.
			for (int index = 0; index < 2; ++index) {
				final var option = String.format("-%d", index + 1);
				command.add(option);
				command.add(this.transformPath(this.sources.get(index)));
			}
		}
		
		// 出力
		command.add("-S");
		command.add(this.transformPath(this.destination));
		
		// スレッド数
		command.add("--threads");
		command.add(Integer.toString(this.threadCount));
		
		return command;
	}
	
	@Override
	public Path getWorkingDirectory() {
		// 出力ディレクトリ
		return this.destination.getParent();
	}
	
	//========================================
	// Internal methods
	//========================================
	/**
	 * Gets the executable path.
	 * 
	 * @return executable path
	 */
	protected String executablePath() {
		// This calls the interface default directly, bypassing the overridden transformPath, so
		// spaces here are not escaped.
		return IPipelineProcessBuilder.super.transformPath(this.executable);
	}
	
	@Override
	public String transformPath(final Path path) {
		// Every path passed through this method, including the index, gets spaces escaped. For
		// example, "/mnt/c/My Data/a.fq" becomes "/mnt/c/My\ Data/a.fq".
		return this.escapeSpaces(IPipelineProcessBuilder.super.transformPath(path));
	}
	
	/**
	 * スペースをエスケープする．
	 * 
	 * @param path
	 *            平文文字列
	 * @return スペースがエスケープされた文字列
	 */
	private String escapeSpaces(final String path) {
		// A null input becomes the literal "null" rather than throwing.
		return StringUtils.replace(Objects.toString(path), " ", "\\ ");
	}
}
