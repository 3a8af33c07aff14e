/*
 * Checks that each FASTQ input is structurally sound and that all inputs hold the same number of
 * records, and runs this as a pipeline task. call runs the static validate method, which snapshots
 * file attributes, counts records per file through countFastqReads, and compares each count with
 * the previous file's count. A format failure is held rather than thrown at once, so the
 * attributes can be re-checked first. An invalid input then raises InvalidInput with a JSON proof
 * holding the reason, the method and one fingerprint per file.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import jp.elvera.framework.rnaseq.task.PreAlignmentTask;
import lombok.SneakyThrows;

public final class PipelineValidateInputTask extends PreAlignmentTask {
  
  private final List<Path> paths;
  
  public PipelineValidateInputTask(String sampleName, List<Path> paths) {
    super(sampleName);
    // List.copyOf takes an immutable copy, so later changes to the caller's list cannot change
    // which files are checked, and it rejects null elements.
    this.paths = List.copyOf(paths);
  }
  
  @Override
  public Map<String, String> call() {
    // validate throws on any failure, so the result map is only returned when every file has
    // passed.
    validate(paths, this::notifyPublished);
    return Map.of(
      "sampleName", getSampleName(), "input_validation",
      "fastq_structure_gzip_crc_pair_count_v1");
  }
  
  @Override
  public void cleanup() {
  }
  
  @SneakyThrows
  public static void validate(List<Path> paths, Consumer<String> logger) {
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedException("FASTQ validation cancelled");
    }
    // Attributes are captured before any reading, so a file that is rewritten or replaced during
    // validation is detected afterwards.
    var beforeAttrs = new ArrayList<BasicFileAttributes>();
    for (var path : paths) {
      beforeAttrs.add(java.nio.file.Files.readAttributes(path, BasicFileAttributes.class));
    }
    String invalid = null;
    // -1 means that no count exists yet. With counts 1000 and then 999, the message reads "(1000
    // and 999)". A single path is never compared with anything.
    long expected = -1;
    try {
      for (var path : paths) {
        logger.accept("Checking FASTQ structure and gzip integrity: " + path);
        long count = countFastqReads(path, logger);
        if (expected >= 0 && count != expected) {
          throw new FastqFormatException(
            "Paired FASTQ files contain different read counts (" + expected + " and " + count
              + ").");
        }
        expected = count;
      }
    } catch (FastqFormatException e) {
      invalid = e.getMessage();
    }
    // This also runs on success, so a pass is only reported for files whose size, modification
    // time and key did not change.
    verifyInputsUnchanged(paths, beforeAttrs);
    if (invalid == null) {
      return;
    }
    var reads = new com.google.gson.JsonArray();
    for (var path : paths) {
      reads.add(new com.google.gson.Gson().toJsonTree(PipelineBamValidator.fingerprint(path)));
    }
    // Checked again after fingerprinting, so the proof refers to files that still match the first
    // snapshot.
    verifyInputsUnchanged(paths, beforeAttrs);
    var proof = new com.google.gson.JsonObject();
    proof.addProperty("reason", invalid);
    proof.addProperty("method", "original_fastq_structure_gzip_crc_pair_count_v1");
    proof.add("reads", reads);
    throw new InvalidInput(invalid, proof);
  }
  
  private static void verifyInputsUnchanged(
      List<Path> paths, List<BasicFileAttributes> beforeAttrs) throws IOException {
    // Matches attributes by index, so beforeAttrs must be in the same order as paths.
    // Objects.equals treats two null file keys as equal.
    for (int index = 0; index < paths.size(); index++) {
      var before = beforeAttrs.get(index);
      var after =
        java.nio.file.Files.readAttributes(paths.get(index), BasicFileAttributes.class);
      if (before.size() != after.size()
        || !before.lastModifiedTime().equals(after.lastModifiedTime())
        || !java.util.Objects.equals(before.fileKey(), after.fileKey())) {
        throw new IOException("Input changed during FASTQ validation: " + paths.get(index));
      }
    }
  }
  
  private static long countFastqReads(Path path, Consumer<String> logger)
      throws IOException, InterruptedException {
    long records = 0;
    // Gzip is chosen by the ".gz" suffix alone, in any case. ISO-8859-1 maps each byte to one char, so any byte
    // decodes and lengths compare bytes.
    try (var raw = java.nio.file.Files.newInputStream(path);
         var input = path.getFileName().toString().toLowerCase(java.util.Locale.ROOT).endsWith(".gz")
           ? new GZIPInputStream(raw, 65536) : raw;
         var reader = new BufferedReader(
           new InputStreamReader(input, StandardCharsets.ISO_8859_1), 65536)) {
      String header;
      // Each header line starts a four-line record. A trailing blank line is read as a header and
      // fails the '@' check.
      while ((header = reader.readLine()) != null) {
        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedException("FASTQ validation cancelled");
        }
        var sequence = reader.readLine();
        var separator = reader.readLine();
        var quality = reader.readLine();
        // The first failing check wins, in this order. A header "@r", sequence "ACGT", separator
        // "+" and quality "II" give "Sequence/quality length mismatch (4 vs 2)".
        var invalid = !header.startsWith("@") ? "Header does not start with @"
          : sequence == null || separator == null || quality == null
            ? "Incomplete four-line record"
          : !separator.startsWith("+") ? "Separator does not start with +"
            : sequence.isEmpty() ? "Empty sequence"
              : sequence.length() != quality.length()
                ? "Sequence/quality length mismatch (" + sequence.length() + " vs "
                  + quality.length() + ")"
                : null;
        if (invalid != null) {
          throw new FastqFormatException(
            invalid + " at FASTQ record " + (records + 1) + " in " + path);
        }
        records++;
        if (records % 1_000_000 == 0) {
          logger.accept("Checked " + records + " reads: " + path.getFileName());
        }
      }
      // An empty file, or a gzip stream with no content, is treated as a format error rather than
      // as zero reads.
      if (records == 0) {
        throw new FastqFormatException("FASTQ contains no reads: " + path);
      }
      return records;
    } catch (ZipException | EOFException e) {
      throw new FastqFormatException(
        "Invalid or truncated gzip data in " + path + ": " + e.getMessage());
    }
  }
  
  /**
   * Carries the JSON proof built by validate alongside the failure message.
   */
  public static final class InvalidInput extends IOException {
    
    public final JsonObject proof;
    
    public InvalidInput(String message, JsonObject proof) {
      super(message);
      this.proof = proof;
    }
  }
}
