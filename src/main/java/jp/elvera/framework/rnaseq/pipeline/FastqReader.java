/*
 * Reads FASTQ records one at a time from a gzip-compressed file and returns each record's read ID.
 * The constructor opens the file through a GZIPInputStream whatever its name is. Each call to
 * nextReadId consumes exactly four lines, checks them and then returns the ID. It returns null
 * once the input is exhausted.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

final class FastqReader implements AutoCloseable {
  
  private final Path path;
  private final BufferedReader reader;
  /**
   * Counts only the records accepted so far, so recordCount + 1 in an error message is the 1-based
   * index of the failing record.
   */
  private long recordCount;
  
  FastqReader(Path path) throws IOException {
    PipelineArtifactValidator.regularFileSize(path);
    this.path = path;
    var input = Files.newInputStream(path);
    // If building the gzip stream fails, for example on a bad header, the raw stream is closed
    // before rethrowing so the file handle is not leaked.
    try {
      reader = new BufferedReader(new InputStreamReader(
        new GZIPInputStream(input), StandardCharsets.US_ASCII));
    } catch (IOException | RuntimeException e) {
      input.close();
      throw e;
    }
  }
  
  String nextReadId() throws IOException, InterruptedException {
    PipelineArtifactValidator.checkNotInterrupted();
    var header = reader.readLine();
    if (header == null) {
      return null;
    }
    var sequence = reader.readLine();
    var separator = reader.readLine();
    var quality = reader.readLine();
    // A null from any of the three follow-up lines means the file ended partway through a
    // four-line record.
    if (!header.startsWith("@") || sequence == null || separator == null || quality == null
        || !separator.startsWith("+") || sequence.isEmpty() || sequence.length() != quality.length()) {
      throw new IOException("Malformed FASTQ record " + (recordCount + 1) + ": " + path);
    }
    for (int index = 0; index < sequence.length(); index++) {
      var base = sequence.charAt(index);
      var score = quality.charAt(index);
      // Decoding is US-ASCII, so any non-ASCII byte becomes a replacement character and fails both
      // this range check and the quality check.
      if ((base < 'A' || base > 'Z') && base != '.') {
        throw new IOException("Invalid FASTQ sequence: " + path);
      }
      if (score < '!' || score > '~') {
        throw new IOException("Invalid FASTQ quality: " + path);
      }
    }
    // The ID is taken from the header after the '@', up to the first whitespace, with a trailing
    // /1 or /2 removed; "@r7/1 lane2" yields "r7".
    var read = header.substring(1).split("\\s", 2)[0].replaceFirst("/[12]$", "");
    if (read.isEmpty()) {
      throw new IOException("Empty FASTQ read ID: " + path);
    }
    recordCount++;
    return read;
  }
  
  @Override
  public void close() throws IOException {
    reader.close();
  }
}
