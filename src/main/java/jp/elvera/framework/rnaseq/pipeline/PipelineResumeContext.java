/*
 * Builds a resume record for a run and compares sample entries from two such records. The record
 * holds a schema version, a fingerprint for each read and reference file, and one signature per
 * stage. capture fingerprints each input path once through a shared cache. It then chains the
 * stage signatures so that each one hashes the signature before it, plus the digests and options
 * that stage depends on. Because digestParts returns null when any part is null, an input with no
 * sha256 leaves its stage and every later stage without a signature.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import htsjdk.samtools.SamReader;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.SneakyThrows;

public final class PipelineResumeContext {

  static final int VERSION = 1;

  /**
   * A stage's position in this list is its rank, except for kallisto.
   */
  public static final List<String> STAGES =
      List.of("gzip", "fastp", "hisat2", "sam_to_bam", "stringtie", "sample_counts", "kallisto");

  /**
   * Returns 2 for kallisto, the same rank as hisat2, so kallisto orders directly after fastp.
   * Other names get their list index, and unknown names get -1. The stage must not be null.
   */
  public static int rank(final String stage) {
    if (stage.equals("kallisto")) {
      return 2;
    }
    return STAGES.indexOf(stage);
  }

  private PipelineResumeContext() {}

  public static JsonObject capture(final JsonObject request, final Consumer<String> status) {
    final var context = new JsonObject();
    context.addProperty("schema_version", VERSION);
    if (request.has("requested_source_directory")) {
      context.add("preferred_source_directory", request.get("requested_source_directory").deepCopy());
    }
    final var samples = new JsonObject();
    // Shared by every fingerprintInput call below, so a path named more than once is fingerprinted
    // and reported only once.
    final var seen = new HashMap<String, JsonObject>();
    for (final var item : request.getAsJsonArray("samples")) {
      final var sample = item.getAsJsonObject();
      final var value = new JsonObject();
      final var reads = new JsonArray();
      for (final var readItem : sample.getAsJsonArray("reads_in_order")) {
        final var read = readItem.getAsJsonObject();
        final var fingerprint = fingerprintInput(read, seen, status);
        // Keeps the requested read next to its fingerprint; sameSample uses its path, size and
        // modified fields when no sha256 was obtained.
        fingerprint.add("selected_observation", read.deepCopy());
        reads.add(fingerprint);
      }
      value.add("reads", reads);
      samples.add(sample.get("sample").getAsString(), value);
    }
    context.add("samples", samples);

    final var references = new JsonObject();
    for (final var key : List.of(
        "fastp_executable",
        "hisat2_executable",
        "stringtie_executable",
        "annotation",
        "kallisto_executable",
        "kallisto_index")) {
      if (request.has(key)) {
        references.add(key, fingerprintInput(request.getAsJsonObject(key), seen, status));
      }
    }
    final var indexFiles = new JsonArray();
    if (request.has("hisat2_index_files")) {
      for (final var item : request.getAsJsonArray("hisat2_index_files")) {
        indexFiles.add(fingerprintInput(item.getAsJsonObject(), seen, status));
      }
    }
    references.add("hisat2_index_files", indexFiles);
    // Fingerprints the location SamReader was loaded from. If that cannot become a path, an
    // unavailable marker is stored instead, which leaves sam_to_bam and every later alignment
    // signature null.
    try {
      final var codeSource = Path.of(SamReader.class.getProtectionDomain()
          .getCodeSource().getLocation().toURI());
      final var library = new JsonObject();
      library.addProperty("path", codeSource.toString());
      references.add("htsjdk_library", fingerprintInput(library, seen, status));
    } catch (final URISyntaxException | RuntimeException exception) {
      final var unavailable = new JsonObject();
      unavailable.addProperty("unavailable", exception.toString());
      references.add("htsjdk_library", unavailable);
    }
    context.add("references", references);

    final var signatures = new JsonObject();
    // Uses the raw JSON text, so true and "true" give different signatures.
    final var pairedEnd = request.has("paired_end") ? request.get("paired_end").toString() : "unknown";
    final var gzipSignature = digestParts("gzip_v1", pairedEnd);
    // Each signature includes the one before it, so changing fastp options also changes the
    // hisat2, sam_to_bam, stringtie and sample_counts signatures.
    final var fastpSignature = digestParts(
        "fastp_v1",
        pairedEnd,
        elementDigest(references.get("fastp_executable")),
        optionValue(request, "fastp_options"));
    final var hisatSignature = digestParts(
        "hisat2_v1",
        fastpSignature,
        elementDigest(references.get("hisat2_executable")),
        elementDigest(indexFiles));
    final var bamSignature = digestParts(
        "sam_to_bam_v1",
        hisatSignature,
        elementDigest(references.get("htsjdk_library")),
        optionValue(request, "htsjdk_version"),
        bamWriterSignature(request));
    final var stringtieSignature = digestParts(
        "stringtie_gzip_v2",
        bamSignature,
        elementDigest(references.get("stringtie_executable")),
        elementDigest(references.get("annotation")));
    signatures.addProperty("gzip", gzipSignature);
    signatures.addProperty("fastp", fastpSignature);
    signatures.addProperty("hisat2", hisatSignature);
    signatures.addProperty("sam_to_bam", bamSignature);
    signatures.addProperty("stringtie", stringtieSignature);
    signatures.addProperty(
        "sample_counts",
        digestParts("counts_v3_gzip_gene_and_transcript_tables", stringtieSignature));
    // For kallisto runs, the alignment stage signatures are removed and sample_counts is
    // recomputed from the kallisto signature and the annotation digest.
    if (request.has("processing_method") && request.get("processing_method").getAsString().equals("kallisto")) {
      context.addProperty("processing_method", "kallisto");
      final var kallistoSignature = digestParts(
          "kallisto_quant_gzip_v2",
          fastpSignature,
          elementDigest(references.get("kallisto_executable")),
          elementDigest(references.get("kallisto_index")),
          optionValue(request, "kallisto_parameters"));
      signatures.remove("hisat2");
      signatures.remove("sam_to_bam");
      signatures.remove("stringtie");
      signatures.addProperty("kallisto", kallistoSignature);
      signatures.addProperty(
          "sample_counts",
          digestParts(
              "kallisto_gene_and_transcript_gzip_v3",
              kallistoSignature,
              elementDigest(references.get("annotation"))));
    }
    context.add("stage_signatures", signatures);
    return context;
  }

  /**
   * Only when bam_execution_version is 2 and bam_writer is an object does this force
   * async_write=true and presorted_input=false into a copy, overriding any values given. Otherwise
   * the option is serialized as given, or as "unspecified".
   */
  private static String bamWriterSignature(final JsonObject request) {
    if (!request.has("bam_execution_version")
        || request.get("bam_execution_version").getAsInt() != 2
        || !request.has("bam_writer")
        || !request.get("bam_writer").isJsonObject()) {
      return optionValue(request, "bam_writer");
    }
    final var writer = request.getAsJsonObject("bam_writer").deepCopy();
    writer.addProperty("async_write", true);
    writer.addProperty("presorted_input", false);
    return canonicalize(writer).toString();
  }

  /**
   * Both the cached object and the returned object are separate copies. Callers add
   * selected_observation to the result, and without the copies that would alter what later lookups
   * of the same path return.
   */
  @SneakyThrows
  private static JsonObject fingerprintInput(
      final JsonObject selected, final Map<String, JsonObject> seen, final Consumer<String> status) {
    final var path = selected.get("path").getAsString();
    if (seen.containsKey(path)) {
      return seen.get(path).deepCopy();
    }
    status.accept("Checking input identity: " + path);
    JsonObject fingerprint;
    try {
      fingerprint = new Gson().toJsonTree(PipelineBamValidator.fingerprint(Path.of(path))).getAsJsonObject();
    } catch (InterruptedException exception) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("Input identity check interrupted");
    } catch (IOException exception) {
      fingerprint = new JsonObject();
      fingerprint.addProperty("path", path);
      fingerprint.addProperty("unavailable", exception.toString());
    }
    seen.put(path, fingerprint.deepCopy());
    return fingerprint;
  }

  /**
   * Returns the sha256 text, or null if the element is absent, JSON null or has no sha256. An
   * array joins member digests with ';' terminators, giving "d1;d2;" for two files. An empty
   * array, or any member without a digest, gives null.
   */
  private static String elementDigest(final JsonElement element) {
    if (element == null || element.isJsonNull()) {
      return null;
    }
    if (element.isJsonArray()) {
      if (element.getAsJsonArray().isEmpty()) {
        return null;
      }
      final var builder = new StringBuilder();
      for (var current : element.getAsJsonArray()) {
        final var digest = elementDigest(current);
        if (digest == null) {
          return null;
        }
        builder.append(digest).append(';');
      }
      return builder.toString();
    }
    final var object = element.getAsJsonObject();
    return object.has("sha256") ? object.get("sha256").getAsString() : null;
  }

  /**
   * Returns lowercase hex SHA-256, or null if any part is null. Each part is prefixed by its UTF-8
   * length as a 4-byte big-endian int, so ("ab","c") and ("a","bc") hash differently.
   */
  private static String digestParts(final String... parts) {
    for (var part : parts) {
      if (part == null) {
        return null;
      }
    }
    try {
      final var digest = MessageDigest.getInstance("SHA-256");
      for (var part : parts) {
        final var bytes = part.getBytes(StandardCharsets.UTF_8);
        digest.update(ByteBuffer.allocate(Integer.BYTES).putInt(bytes.length).array());
        digest.update(bytes);
      }
      return HexFormat.of().formatHex(digest.digest());
    } catch (NoSuchAlgorithmException exception) {
      // SHA-256 availability is guaranteed on supported JDK platforms.
      throw new IllegalStateException(exception);
    }
  }

  /**
   * Sorting object keys makes {"b":1,"a":2} and {"a":2,"b":1} produce the same text.
   */
  private static String optionValue(final JsonObject request, final String key) {
    final var value = request.get(key);
    return value == null || value.isJsonNull() ? "unspecified" : canonicalize(value).toString();
  }

  /**
   * Array element order is kept.
   */
  private static JsonElement canonicalize(final JsonElement element) {
    if (element.isJsonObject()) {
      final var object = new JsonObject();
      element.getAsJsonObject().keySet().stream().sorted().forEach(
          key -> object.add(key, canonicalize(element.getAsJsonObject().get(key))));
      return object;
    }
    if (element.isJsonArray()) {
      final var array = new JsonArray();
      element.getAsJsonArray().forEach(value -> array.add(canonicalize(value)));
      return array;
    }
    return element.deepCopy();
  }

  /**
   * True only when both entries have reads arrays of equal length and every pair of reads matches.
   * Reads with sha256 on both sides must have equal hashes. Otherwise a pair passes only if the
   * stored read was unavailable and kept its selected_observation, the current read has a sha256,
   * and the stored path, size and modified values equal the current ones.
   */
  public static boolean sameSample(final JsonObject previous, final JsonObject current) {
    if (previous == null || current == null) {
      return false;
    }
    final var previousReads = previous.getAsJsonArray("reads");
    final var currentReads = current.getAsJsonArray("reads");
    if (previousReads == null || currentReads == null || previousReads.size() != currentReads.size()) {
      return false;
    }
    for (var index = 0; index < previousReads.size(); index++) {
      final var expected = previousReads.get(index).getAsJsonObject();
      final var actual = currentReads.get(index).getAsJsonObject();
      if (expected.has("sha256") && actual.has("sha256")) {
        if (!expected.get("sha256").equals(actual.get("sha256"))) {
          return false;
        }
        continue;
      }
      if (!expected.has("unavailable")
          || !expected.has("selected_observation")
          || !actual.has("sha256")) {
        return false;
      }
      final var observation = expected.getAsJsonObject("selected_observation");
      for (var field : List.of("path", "size", "modified")) {
        if (!observation.has(field) || !observation.get(field).equals(actual.get(field))) {
          return false;
        }
      }
    }
    return true;
  }
}
