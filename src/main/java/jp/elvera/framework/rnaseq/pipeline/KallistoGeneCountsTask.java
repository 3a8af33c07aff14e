/*
 * Reads a GTF into a transcript-to-gene map, then streams a Kallisto abundance table once, summing
 * TPM and estimated count per gene ID. Each abundance row goes to a per-transcript table with its
 * resolved gene, or empty gene columns if none. Unresolved rows also go to an excluded report that
 * ends with totals. A transcript is looked up by its exact ID first, then by its ID with a
 * trailing numeric version removed, unless that stripped form is shared by several GTF
 * transcripts. Gene totals are written sorted by gene ID, then summarised through notifyPublished
 * and the returned map.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.task.PostAlignmentTask;

/** Aggregates Kallisto transcript abundance to GTF Gene IDs. */
public final class KallistoGeneCountsTask extends PostAlignmentTask {
  private final Path abundancePath;
  private final Path gtfPath;
  private final Path geneCountsPath;
  private final Path excludedReportPath;
  private final Path transcriptTablePath;

  public KallistoGeneCountsTask(
      String sampleName,
      Path abundancePath,
      Path gtfPath,
      Path geneCountsPath,
      Path excludedReportPath,
      Path transcriptTablePath) {
    super(sampleName);
    // Only the transcript table path is null-checked at construction; the other paths are stored
    // as given.
    this.transcriptTablePath = Objects.requireNonNull(transcriptTablePath);
    this.abundancePath = abundancePath;
    this.gtfPath = gtfPath;
    this.geneCountsPath = geneCountsPath;
    this.excludedReportPath = excludedReportPath;
  }

  /**
   * Builds a map keyed by transcript_id. Lines without gene_id are skipped, while lines with
   * gene_id but no transcript_id still contribute a gene_name. It throws if one transcript appears
   * under two gene IDs, or if no transcript and gene pair is found.
   */
  public static Map<String, Gene> readGtf(Path gtf) throws IOException, InterruptedException {
    var genes = new HashMap<String, Gene>();
    var geneNames = new HashMap<String, String>();
    try (var input =
        new BufferedReader(
            new InputStreamReader(PathUtils.createInputStream(gtf), StandardCharsets.UTF_8))) {
      String line;
      while ((line = input.readLine()) != null) {
        checkNotInterrupted();
        if (line.isBlank() || line.startsWith("#")) continue;
        // The -1 limit keeps trailing empty columns, so a line whose attribute column is empty
        // still counts as nine columns.
        String[] columns = line.split("\t", -1);
        if (columns.length != 9) throw new IOException("Invalid GTF: expected 9 tab-separated columns");
        var attributes = new HashMap<String, String>();
        Matcher matcher = ATTRIBUTE_PATTERN.matcher(columns[8]);
        while (matcher.find()) attributes.put(matcher.group(1), matcher.group(2));
        var geneId = attributes.get("gene_id");
        var transcriptId = attributes.get("transcript_id");
        if (geneId == null || geneId.isBlank()) continue;
        var geneName = attributes.getOrDefault("gene_name", "");
        // The first non-blank gene_name seen for a gene wins, whichever line it comes from.
        if (!geneName.isBlank()) geneNames.putIfAbsent(geneId, geneName);
        if (transcriptId == null || transcriptId.isBlank()) continue;
        var previous = genes.putIfAbsent(transcriptId, new Gene(geneId, geneName));
        if (previous != null && !previous.geneId.equals(geneId))
          throw new IOException("Transcript maps to multiple genes: " + transcriptId);
      }
    }
    // Replaces each transcript's name with its gene's first non-blank name. A transcript whose own
    // line had no name, or a different one, ends up with that name, or "" if the gene never had
    // one.
    genes.replaceAll((id, gene) -> new Gene(gene.geneId, geneNames.getOrDefault(gene.geneId, "")));
    if (genes.isEmpty()) throw new IOException("No transcript_id / gene_id relationships found in GTF");
    return genes;
  }

  @Override
  public Map<?, ?> call() throws IOException, InterruptedException {
    var genes = readGtf(gtfPath);
    var strippedGenes = new HashMap<String, Gene>();
    var ambiguousStrippedIds = new HashSet<String>();
    // Builds a fallback index on version-stripped IDs. For example, "T1.2" and "T1.3" both strip
    // to "T1", so "T1" is marked ambiguous and is never used for lookup.
    genes.forEach(
        (id, gene) -> {
          var stripped = stripVersion(id);
          if (strippedGenes.putIfAbsent(stripped, gene) != null) ambiguousStrippedIds.add(stripped);
        });
    // TreeMap keeps gene IDs sorted for output; each value holds the TPM sum at index 0 and the
    // count sum at index 1.
    var counts = new TreeMap<String, BigDecimal[]>();
    var names = new HashMap<String, String>();
    var seen = new HashSet<String>();
    long excluded = 0;
    BigDecimal excludedCounts = BigDecimal.ZERO;
    BigDecimal excludedTpm = BigDecimal.ZERO;
    try (var input = PipelineTextIO.reader(abundancePath);
        var excludedOutput = PipelineTextIO.writer(excludedReportPath);
        var transcriptTable = PipelineTextIO.writer(transcriptTablePath, StandardOpenOption.CREATE_NEW)) {
      transcriptTable.write("transcript_id\tgene_id\tgene_name\ttpm\tcount");
      transcriptTable.newLine();
      excludedOutput.write("transcript_id\test_count\ttpm\treason\n");
      // The header must match these five columns exactly and in order; an empty file gives null
      // here and also fails.
      var header = input.readLine();
      if (!"target_id\tlength\teff_length\test_counts\ttpm".equals(header))
        throw new IOException("Invalid Kallisto abundance header");
      String line;
      while ((line = input.readLine()) != null) {
        checkNotInterrupted();
        String[] columns = line.split("\t", -1);
        // seen.add returns false for a repeated ID, so a duplicate transcript aborts the whole
        // run.
        if (columns.length != 5 || columns[0].isBlank() || !seen.add(columns[0]))
          throw new IOException("Invalid or duplicate transcript in abundance.tsv");
        var estimatedCount = parseAbundance(columns[3]);
        var tpm = parseAbundance(columns[4]);
        var gene = genes.get(columns[0]);
        var stripped = stripVersion(columns[0]);
        // For example, abundance "T1.5" is absent from the GTF, but GTF "T1.2" is the only ID
        // stripping to "T1", so T1.2's gene is used.
        if (gene == null && !ambiguousStrippedIds.contains(stripped)) gene = strippedGenes.get(stripped);
        // Every abundance row gets a transcript-table row, matched or not.
        TranscriptExpressionTable.writeRow(
            transcriptTable,
            columns[0],
            gene == null ? "" : gene.geneId,
            gene == null ? "" : gene.geneName,
            tpm.toPlainString(),
            estimatedCount.toPlainString());
        if (gene == null) {
          excluded++;
          excludedCounts = excludedCounts.add(estimatedCount);
          excludedTpm = excludedTpm.add(tpm);
          excludedOutput.write(columns[0] + "\t" + estimatedCount.toPlainString() + "\t"
              + tpm.toPlainString() + "\tNo unique matching transcript in GTF\n");
          continue;
        }
        // BigDecimal sums are exact; TPM values 1.5 and 2.25 on one gene give 3.75.
        var total = counts.computeIfAbsent(gene.geneId, id -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
        total[0] = total[0].add(tpm);
        total[1] = total[1].add(estimatedCount);
        names.put(gene.geneId, gene.geneName);
      }
      // The trailer lines start with "#" and follow all excluded rows.
      excludedOutput.write(
          "# excluded_transcripts\t" + excluded + "\n"
              + "# excluded_est_count\t" + excludedCounts.toPlainString() + "\n"
              + "# excluded_tpm\t" + excludedTpm.toPlainString() + "\n");
    }
    // Thrown only after the try block closes, so the excluded report already holds its rows and
    // totals.
    if (counts.isEmpty()) throw new NoMatchingGenes(excludedReportPath);
    try (var output = PipelineTextIO.writer(geneCountsPath)) {
      output.write("gene_id\tgene_name\ttpm\tcount\n");
      for (var entry : counts.entrySet()) {
        checkNotInterrupted();
        output.write(
            entry.getKey()
                + "\t"
                + names.get(entry.getKey())
                + "\t"
                + entry.getValue()[0].toPlainString()
                + "\t"
                + entry.getValue()[1].toPlainString()
                + "\n");
      }
    }
    notifyPublished(
        "Gene ID aggregation: "
            + counts.size()
            + " genes; excluded transcripts="
            + excluded
            + "; excluded estimated count="
            + excludedCounts
            + "; excluded TPM="
            + excludedTpm);
    // "transcriptCount" is set to counts.size(), which is the number of aggregated genes.
    return Map.of(
        "class",
        getClass(),
        "sampleName",
        sampleName,
        "destination",
        geneCountsPath,
        "transcriptCount",
        (long) counts.size(),
        "excludedTranscripts",
        excluded,
        "excludedReport",
        excludedReportPath);
  }

  @Override
  public void cleanup() {}

  private static String stripVersion(String id) {
    // Removes only a final ".digits" suffix: "T1.2" becomes "T1", while "T1.2a" and "T1" stay
    // unchanged.
    return id.replaceFirst("\\.[0-9]+$", "");
  }

  /**
   * Non-numeric and negative text both end up as IOException; BigDecimal also accepts exponent
   * forms such as "1e-3".
   */
  private static BigDecimal parseAbundance(String text) throws IOException {
    try {
      var value = new BigDecimal(text);
      if (value.signum() < 0) throw new NumberFormatException();
      return value;
    } catch (NumberFormatException ex) {
      throw new IOException("Invalid nonnegative abundance: " + text, ex);
    }
  }

  /**
   * isInterrupted reads the flag without clearing it.
   */
  private static void checkNotInterrupted() throws InterruptedException {
    if (Thread.currentThread().isInterrupted()) throw new InterruptedException("Gene aggregation cancelled");
  }

  private record Gene(String geneId, String geneName) {}

  public static final class NoMatchingGenes extends IOException {
    /**
     * Path of the excluded report, kept so a caller can point to the unmatched transcripts.
     */
    public final Path report;

    NoMatchingGenes(Path report) {
      super("No matching Gene IDs were found. Check the transcriptome index and GTF combination.");
      this.report = report;
    }
  }

  /**
   * Matches a key followed by a double-quoted value, at the start of the column or after a
   * semicolon. For example, gene_id "G1"; transcript_id "T1" yields two pairs; unquoted values are
   * not captured.
   */
  private static final Pattern ATTRIBUTE_PATTERN =
      Pattern.compile("(?:^|;)\\s*([A-Za-z_][A-Za-z_0-9]*)\\s+\"([^\"]*)\"\\s*");
}
