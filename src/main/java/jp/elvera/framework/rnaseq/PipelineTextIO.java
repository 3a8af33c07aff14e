package jp.elvera.framework.rnaseq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Read and write text files with gzip compression support.
 */
public final class PipelineTextIO {

	private PipelineTextIO() {
	}

	/**
	 * Text is decoded as UTF-8, and a ".gz" suffix in any case is decompressed.
	 */
	public static BufferedReader reader(final Path in) throws IOException {
		final InputStream raw = PathUtils.createInputStream(in);
		return new BufferedReader(new InputStreamReader(raw, StandardCharsets.UTF_8));
	}

	public static BufferedWriter writer(final Path out,
		final OpenOption... options) throws IOException {
		OutputStream raw = Files.newOutputStream(out, options);
		try {
			// A ".gz" suffix in any case turns on compression here, as in reader. The caller
			// must close the writer so the gzip trailer is written.
			if (out.toString().toLowerCase(Locale.ROOT).endsWith(".gz")) {
				raw = new GZIPOutputStream(raw, 64 * 1024);
			}
			return new BufferedWriter(new OutputStreamWriter(raw,
				StandardCharsets.UTF_8));
		}
		catch (final IOException | RuntimeException e) {
			// Closes the opened file if wrapping fails, keeping a close failure as suppressed.
			try {
				raw.close();
			}
			catch (final IOException suppressed) {
				e.addSuppressed(suppressed);
			}
			throw e;
		}
	}
}
