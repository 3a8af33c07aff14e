/*
 * Per-sample transcript tables are read into maps keyed by transcript ID. Rows can be written one
 * at a time, and a merged table is built with one tpm and count column pair per sample. merge and
 * validateMerged share writeMergedTable: merge writes each generated line to a new file, while
 * validateMerged regenerates the same lines and compares them with an existing file line by line.
 * Merged rows are the sorted union of transcript IDs across all samples. Long loops check the
 * thread's interrupt flag and stop with InterruptedIOException.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.elvera.framework.rnaseq.PipelineTextIO;

/** Shared reader, writer, and validator for transcript abundance tables. */
public final class TranscriptExpressionTable {
  
  public static final String MERGED_FILENAME = "Merged_transcript_level.txt.gz";
  public static final String HEADER = "transcript_id\tgene_id\tgene_name\ttpm\tcount";
  
  private TranscriptExpressionTable() {
  }
  
  /**
   * The transcript ID is not stored here; it is the key of the map that holds the row.
   */
  public record Row(String geneId, String geneName, BigDecimal tpm, BigDecimal count) {}
  
  /**
   * "S1_gene.txt.gz" becomes "S1_transcript.txt.gz" in the same directory. Suffixes are
   * case-sensitive, and any other name raises IllegalArgumentException.
   */
  public static Path besideGeneTable(Path gene) {
    String name = gene.getFileName().toString();
    boolean gz = name.endsWith(".gz");
    if (gz) {
      name = name.substring(0, name.length() - 3);
    }
    if (!name.endsWith("_gene.txt")) {
      throw new IllegalArgumentException("Not a gene table: " + gene);
    }
    String prefix = name.substring(0, name.length() - "_gene.txt".length());
    return gene.resolveSibling(prefix + "_transcript.txt" + (gz ? ".gz" : ""));
  }
  
  public static void checkInterrupted() throws InterruptedIOException {
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedIOException("Transcript table cancelled");
    }
  }
  
  public static SortedMap<String, Row> read(Path file) throws IOException {
    var rows = new TreeMap<String, Row>();
    try (var reader = PipelineTextIO.reader(file)) {
      if (!HEADER.equals(reader.readLine())) {
        throw new IOException("Invalid transcript header: " + file);
      }
      String line;
      while ((line = reader.readLine()) != null) {
        checkInterrupted();
        // The -1 limit keeps trailing empty fields, so a row with an empty count still splits into
        // five fields and is rejected by parseAbundance. Gene ID and name may be empty.
        var fields = line.split("\t", -1);
        if (fields.length != 5 || fields[0].isBlank()) {
          throw new IOException("Invalid transcript row: " + file);
        }
        var row = new Row(
          fields[1], fields[2], parseAbundance(fields[3]), parseAbundance(fields[4]));
        if (rows.putIfAbsent(fields[0], row) != null) {
          throw new IOException("Duplicate transcript: " + fields[0]);
        }
      }
    }
    return rows;
  }
  
  /**
   * BigDecimal also accepts exponent forms such as "1.5E3". A negative value is routed through the
   * same catch, so it gets the same IOException as unparsable text.
   */
  private static BigDecimal parseAbundance(String value) throws IOException {
    try {
      var parsed = new BigDecimal(value);
      if (parsed.signum() < 0) {
        throw new NumberFormatException();
      }
      return parsed;
    } catch (NumberFormatException e) {
      throw new IOException("Invalid transcript abundance: " + value, e);
    }
  }
  
  /**
   * A null gene ID or name is written as empty text. tpm and count use toString, which for a
   * BigDecimal may give exponent notation, whereas the merged table uses toPlainString.
   */
  public static void writeRow(
      BufferedWriter writer, String transcriptId, String geneId,
      String geneName, Object tpm, Object count) throws IOException {
    checkInterrupted();
    writer.write(String.join("\t", transcriptId, Objects.toString(geneId, ""),
      Objects.toString(geneName, ""), tpm.toString(), count.toString()));
    writer.newLine();
  }
  
  public static void merge(Map<String, Path> samples, Path output) throws IOException {
    try (var writer = PipelineTextIO.writer(output, StandardOpenOption.CREATE_NEW)) {
      writeMergedTable(samples, line -> {
        writer.write(line);
        writer.newLine();
      });
    }
  }
  
  public static long validateMerged(Map<String, Path> samples, Path output)
      throws IOException {
    // The counter starts at -1 so that the header line is not counted; a header plus three data
    // lines returns 3. The array lets the lambda update it.
    long[] rows = { -1 };
    try (var reader = PipelineTextIO.reader(output)) {
      writeMergedTable(samples, line -> {
        // If the file is shorter than expected, readLine returns null, which never equals a
        // generated line, so a short file also fails here.
        if (!line.equals(reader.readLine())) {
          throw new IOException("Merged transcript table differs from samples: " + output);
        }
        rows[0]++;
      });
      if (reader.readLine() != null) {
        throw new IOException("Extra merged transcript rows: " + output);
      }
    }
    return rows[0];
  }
  
  private static void writeMergedTable(Map<String, Path> samples, ThrowingStringConsumer output)
      throws IOException {
    if (samples.isEmpty()) {
      throw new IOException("No transcript samples");
    }
    // The LinkedHashMap keeps the iteration order of samples, and the header is built from the
    // same key order, so value columns line up with their names.
    var tables = new LinkedHashMap<String, SortedMap<String, Row>>();
    var ids = new TreeMap<String, Row>();
    for (var sample : samples.entrySet()) {
      checkInterrupted();
      var rows = read(sample.getValue());
      tables.put(sample.getKey(), rows);
      for (var row : rows.entrySet()) {
        // A transcript found in several samples must have the same gene ID and name in each; the
        // first sample's annotation is the one written.
        var previous = ids.putIfAbsent(row.getKey(), row.getValue());
        if (previous != null && (!previous.geneId.equals(row.getValue().geneId)
            || !previous.geneName.equals(row.getValue().geneName))) {
          throw new IOException("Inconsistent transcript annotation: " + row.getKey());
        }
      }
    }
    var header = new StringBuilder("transcript_id\tgene_id\tgene_name");
    samples.keySet().forEach(key -> header.append('\t').append(key).append("_tpm\t")
      .append(key).append("_count"));
    output.accept(header.toString());
    for (var id : ids.entrySet()) {
      checkInterrupted();
      var row = id.getValue();
      var line = new StringBuilder(id.getKey()).append('\t').append(row.geneId)
        .append('\t').append(row.geneName);
      for (var table : tables.values()) {
        var value = table.get(id.getKey());
        // A sample without the transcript gets "0" in both of its columns. For samples A and B,
        // with t1 only in A, the row ends with A's tpm and count followed by 0 and 0.
        line.append('\t').append(value == null ? "0" : value.tpm.toPlainString());
        line.append('\t').append(value == null ? "0" : value.count.toPlainString());
      }
      output.accept(line.toString());
    }
  }
}
