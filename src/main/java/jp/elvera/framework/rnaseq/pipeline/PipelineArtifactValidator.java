/*
 * Checks pipeline output files by re-reading their full content under rules for each format, then
 * records a fingerprint for each file from PipelineBamValidator. validate picks a checker from the
 * task's simple class name: a gzip round trip against the sources, fastp report against FASTQ
 * counts, strict SAM reading, GTF rows, Kallisto abundance, or a cross-check of sample and merged
 * TSVs. It puts record counts, a method label and the fingerprints into an insertion-ordered map.
 * verifyGeneratedFingerprints then compares those fingerprints with a submitted manifest, so a
 * file changed after validation is caught. Long reads poll the thread's interrupt flag, and
 * runtime failures are wrapped or rethrown as IOException.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.task.PublishableTask;

/**
 * 出力ファイルを保存済み checksum だけでなく、各形式の内容規則でも検証する。
 *
 * <p>各 {@link PublishableTask} の生成済み成果物は、形式ごとの内容規則で検証した上で
 * 各ファイルのフィンガープリントを記録する。</p>
 */
public final class PipelineArtifactValidator {

    /** 静的ユーティリティとしてインスタンス化しない。 */
    private PipelineArtifactValidator() {
        // No-op.
    }

    /**
     * 提出前に検証したファイルと提出済み manifest のフィンガープリントを再照合する。
     *
     * @param generated 検証済みファイルのフィンガープリント
     * @param manifest 提出済み checkpoint manifest
     * @throws IOException manifest が欠落している、またはファイル内容が検証から変化した場合
     */
    public static void verifyGeneratedFingerprints(final List generated, final Map manifest)
            throws IOException {
        // The pattern match binds manifestFiles only when the "files" entry is a List, so a null
        // manifest, a missing key or a non-list value all fail before any entry is looked at.
        if (manifest == null || !(manifest.get("files") instanceof List manifestFiles)) {
            throw new IOException("Generated output has no independent validation fingerprints");
        }
        // Each generated entry is cast to Map and is expected to carry "path", "sha256" and
        // "size"; only this direction is checked, so extra manifest entries with no generated
        // counterpart are not reported.
        for (final Object value : generated) {
            final Map output = (Map) value;
            Map matched = null;
            // Linear search by path; the first manifest entry with an equal path wins and later
            // duplicates are never consulted.
            for (final Object otherValue : manifestFiles) {
                if (otherValue instanceof Map other && output.get("path").equals(other.get("path"))) {
                    matched = other;
                    break;
                }
            }
            // Size goes through longValue so boxed types may differ: an Integer 42 in one map and
            // a Long 42L in the other compare equal here, although Integer.equals(Long) would be
            // false.
            if (matched == null
                    || !output.get("sha256").equals(matched.get("sha256"))
                    || ((Number) output.get("size")).longValue() != ((Number) matched.get("size"))
                    .longValue()) {
                throw new IOException("Generated output changed during content validation: "
                        + output.get("path"));
            }
        }
    }

    /** Task 名から内容検証メソッドを選択する。 */
    public static Map validate(
            final PublishableTask task,
            final List sources,
            final List files,
            final Map metadata
    ) throws IOException {
        // Dispatch uses the runtime class's simple name, so a subclass whose name matches no case
        // falls to the default regular-file check.
        return validate(task.getClass().getSimpleName(), sources, files, metadata);
    }

    /**
     * Task 名から内容検証メソッドを選択し、各ファイルのフィンガープリントを返す。
     *
     * @param taskName パイプラインタスクのクラス単純名
     * @param sources 入力ファイル
     * @param files 生成済みファイル
     * @param metadata 検証に使う追加メタデータ
     * @return 検証結果 (records、method、files)。出力がない場合は null
     * @throws IOException 選択された検証器がファイルを拒否した場合
     */
    public static Map validate(
            final String taskName,
            final List sources,
            final List files,
            final Map metadata
    ) throws IOException {
        // No outputs means no validation map and no fingerprints; callers receive null rather than
        // an empty map.
        if (files.isEmpty()) {
            return null;
        }
        // Insertion order is kept, so keys appear in the order the branches write them, with
        // "files" always last.
        final Map validation = new LinkedHashMap();
        try {
            switch (taskName) {
                // Sources and outputs are paired by list index; see compareGzipOutputs.
                case "GzipTask":
                    validation.put("records", compareGzipOutputs(sources, files));
                    break;
                case "ArchivedGzip":
                    // 事前生成入力は読み取り検証のみを行い、元ファイルは変更しない。
                    for (Path file : (List<Path>) files) {
                        // Each file is inflated to the end into a 1 MiB scratch buffer that is
                        // then discarded; GZIPInputStream checks the trailer CRC and length at end
                        // of stream, so a corrupt or truncated file raises an IOException.
                        try (InputStream raw = Files.newInputStream(file);
                             InputStream in = new GZIPInputStream(raw)) {
                            byte[] buffer = new byte[1 << 20];
                            while (in.read(buffer) >= 0) {
                                // The interrupt flag is polled once per buffer read.
                                checkNotInterrupted();
                            }
                        }
                    }
                    // This label is set explicitly so the putIfAbsent default further down does
                    // not replace it.
                    validation.put("method", "saved_checksum_full_gzip_crc_read_v1");
                    break;
                case "FastpTask":
                    // checkFastpOutputs writes "fastp_summary" into the same map while the
                    // argument is evaluated, so that key lands before "records" in the returned
                    // map.
                    validation.put("records", checkFastpOutputs(files, metadata, validation));
                    break;
                case "Hisat2Task":
                    // Expects the SAM at index 0 and the summary at index 1.
                    validation.put("records", countHisat2Records(files));
                    // The rate is checked only when metadata holds it as a Number; an absent or
                    // non-numeric value skips the check. It is a 0–1 fraction, so 0.93 passes and
                    // 93.0 fails.
                    final Object reportedAlignmentRate = metadata.get("alignmentRate");
                    if (reportedAlignmentRate instanceof Number reportedRate) {
                        final double rate = reportedRate.doubleValue();
                        // isFinite is needed because NaN makes both comparisons false and would
                        // otherwise pass.
                        if (!Double.isFinite(rate) || rate < 0.0 || rate > 1.0) {
                            throw new IOException("HISAT2 summary alignment rate is invalid");
                        }
                    }
                    break;
                case "StringTieTask":
                    // Only the first file is parsed as GTF; any later files are just
                    // fingerprinted.
                    validation.put("records", countGtfRows(
                            (Path) files.get(0)
                    ));
                    break;
                // Same GTF check as StringTieTask, applied to the first output.
                case "StringTieCompressionTask":
                    validation.put("records", countGtfRows(
                            (Path) files.get(0)
                    ));
                    break;
                case "KallistoTask":
                case "KallistoCompressionTask":
                    // Both Kallisto task kinds share one check and one method label.
                    checkKallistoOutputs(files);
                    validation.put("method", "kallisto_abundance_and_run_info_sha256_v1");
                    break;
                case "KallistoGeneCountsTask":
                case "ExportCountAndTpmTask":
                    // readSampleTsv returns a raw Map, so this typed assignment is unchecked.
                    final Map<String, SampleGeneRecord> sample =
                            readSampleTsv((Path) files.get(0));
                    // When the task reports a transcriptCount, it must equal the number of gene
                    // rows in the sample TSV.
                    final Object transcriptCount = metadata.get("transcriptCount");
                    if (transcriptCount instanceof Number number
                            && number.longValue() != sample.size()) {
                        throw new IOException("Sample TSV row count differs from task result");
                    }
                    // Because && binds tighter than ||, this reads as (gene-counts task and not 3
                    // files) or (export task and not 2 files).
                    if (taskName.equals("KallistoGeneCountsTask")
                            && files.size() != 3
                            || taskName.equals("ExportCountAndTpmTask") && files.size() != 2) {
                        throw new IOException("Gene and transcript outputs are incomplete");
                    }
                    // The transcript table is the last file: index 2 for gene counts and 1 for
                    // export. Its return value is discarded, so only whether the read completes
                    // matters here.
                    TranscriptExpressionTable.read((Path) files.get(
                            taskName.equals("KallistoGeneCountsTask") ? 2 : 1
                    ));
                    // The record count is the number of distinct gene rows.
                    validation.put("records", sample.size());
                    break;
                case "MergeTask":
                    // The first output is the merged gene table, checked cell by cell against
                    // every sample TSV.
                    validation.put("records", verifyMergedTsv(sources, (Path) files.get(0), metadata));
                    // A second output is taken as the merged transcript table.
                    if (files.size() > 1) {
                        final Map transcriptSources =
                                (Map) metadata.get("transcriptSources");
                        // Every transcript input named in metadata must be among the task's
                        // declared sources before the merged table is checked against them.
                        if (transcriptSources == null
                                || !sources.containsAll(transcriptSources.values())) {
                            throw new IOException("Missing transcript merge inputs");
                        }
                        validation.put("transcript_records", TranscriptExpressionTable.validateMerged(
                                transcriptSources,
                                (Path) files.get(1)
                        ));
                    }
                    break;
                default:
                    for (final Path file : (List<Path>) files) {
                        regularFileSize(file);
                    }
                    validation.put("method", "regular_file_sha256_v1");
                    break;
            }
            // Branches that set no label (gzip, fastp, HISAT2, StringTie, gene/export, merge) get
            // the full-format-read label.
            validation.putIfAbsent("method", "full_format_read_sha256_v1");
            final List fingerprints = new ArrayList();
            // Fingerprints are taken only after the content checks succeed; later comparison
            // against a manifest relies on them describing the validated bytes.
            for (final Path file : (List<Path>) files) {
                fingerprints.add(PipelineBamValidator.fingerprint(file));
            }
            validation.put("files", fingerprints);
            return validation;
        } catch (final InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Output validation interrupted: " + taskName);
        } catch (final RuntimeException exception) {
            throw new IOException("Output validation failed: " + taskName, exception);
        }
    }

    /**
     * Expects abundance.tsv at index 0 and run_info.json at index 1.
     */
    private static void checkKallistoOutputs(final List files)
            throws IOException, InterruptedException {
        if (files.size() != 2) {
            throw new IOException("Kallisto must produce abundance.tsv and run_info.json");
        }
        checkKallistoAbundance((Path) files.get(0));
        // run_info.json must be a JSON object; a missing "p_pseudoaligned" key yields null from
        // get and a NullPointerException, which validate wraps.
        final double rate = JsonParser.parseString(Files.readString((Path) files.get(1)))
                .getAsJsonObject().get("p_pseudoaligned").getAsDouble();
        // This rate is a percentage (0–100), so 87.5 passes, unlike the 0–1 fractions checked
        // elsewhere.
        if (!Double.isFinite(rate) || rate < 0.0 || rate > 100.0) {
            throw new IOException("Invalid Kallisto rate");
        }
    }

    private static void checkKallistoAbundance(final Path path)
            throws IOException, InterruptedException {
        try (BufferedReader reader = PipelineTextIO.reader(path)) {
            // An empty file makes readLine return null, which fails the equality and is reported
            // as a bad header.
            if (!"target_id\tlength\teff_length\test_counts\ttpm".equals(reader.readLine())) {
                throw new IOException("Invalid Kallisto abundance header");
            }
            final Set ids = new HashSet();
            for (String line; (line = reader.readLine()) != null; ) {
                checkNotInterrupted();
                // Limit -1 keeps trailing empty fields, so "t1\t10\t5\t3\t" yields five fields
                // with an empty last one, which then fails numeric parsing instead of becoming a
                // four-field row.
                final String[] fields = line.split("\t", -1);
                // Set.add returns false on a repeated target_id, so duplicates are rejected in the
                // same test as bad shape.
                if (fields.length != 5 || fields[0].isBlank() || !ids.add(fields[0])) {
                    throw new IOException("Invalid Kallisto abundance row");
                }
                for (int index = 1; index < fields.length; index++) {
                    try {
                        // BigDecimal accepts forms like "1e-5" and rejects "NaN" and "Infinity";
                        // "-0" has signum 0 and passes.
                        if (new BigDecimal(fields[index]).signum() < 0) {
                            // Negatives are thrown as NumberFormatException so they share the
                            // catch and message used for unparsable text.
                            throw new NumberFormatException();
                        }
                    } catch (final NumberFormatException exception) {
                        throw new IOException("Invalid Kallisto abundance value", exception);
                    }
                }
            }
            // A header-only file has no ids and is rejected.
            if (ids.isEmpty()) {
                throw new IOException("Empty Kallisto abundance data");
            }
        }
    }

    /** Checkpoint manifest が参照する全ファイルの完全データとレポートを再読込する。 */
    public static Map validateCheckpointData(
            final String kind,
            final List files,
            final JsonObject fastpSummary,
            final Map metadata
    ) {
        // The outer catch takes every Throwable, including checked IOException, and rethrows it
        // unchanged through sneakyThrow, so the method declares no checked exceptions.
        try {
            try {
                final Map validation = new LinkedHashMap();
                // For "fastp", every listed file is counted as FASTQ, so there must be one or two.
                if (kind.equals("fastp")) {
                    final List<Long> readCounts = countFastqReads(files);
                    final long fastqReads = readCounts.stream().mapToLong(Long::longValue).sum();
                    // The saved summary's after_filtering.total_reads and metadata
                    // readsAfterFiltering must both equal the summed FASTQ count; for example, a
                    // paired run of 1000 records per file must report 2000. A null summary fails
                    // at once.
                    if (fastpSummary == null || fastpSummary.getAsJsonObject("after_filtering")
                            .get("total_reads").getAsLong() != fastqReads
                            || ((Number) metadata.get("readsAfterFiltering")).longValue() != fastqReads) {
                        throw new IOException("FASTQ checkpoint differs from saved fastp summary");
                    }
                    validation.put("records", readCounts);
                    // deepCopy keeps the stored summary independent of later changes to the
                    // caller's JsonObject.
                    validation.put("fastp_summary", fastpSummary.deepCopy());
                } else if (kind.equals("kallisto")) {
                    // A Kallisto checkpoint checks only the abundance table. Its rate comes from
                    // metadata as a 0–1 fraction, not the percentage read from run_info.json.
                    checkKallistoAbundance((Path) files.get(0));
                    final double rate = ((Number) metadata.get("alignmentRate")).doubleValue();
                    if (!Double.isFinite(rate) || rate < 0.0 || rate > 1.0) {
                        throw new IOException("Invalid saved Kallisto rate");
                    }
                } else {
                    // Any other kind reads the first file with htsjdk as an alignment file and
                    // counts its records.
                    validation.put("records", countSamRecords((Path) files.get(0)));
                }
                final List fingerprints = new ArrayList();
                for (final Path file : (List<Path>) files) {
                    fingerprints.add(PipelineBamValidator.fingerprint(file));
                }
                validation.put("files", fingerprints);
                // Every checkpoint kind gets this one label, whichever branch ran.
                validation.put(
                        "method",
                        "full_checkpoint_data_read_sha256_with_recoverable_reports_v1"
                );
                return validation;
            } catch (final InterruptedException exception) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Checkpoint verification interrupted");
            } catch (final RuntimeException exception) {
                // An IOException thrown inside is not a RuntimeException, so it skips this wrap
                // and reaches the outer catch unchanged.
                throw new IOException("Invalid checkpoint data/summary", exception);
            }
        } catch (final Throwable exception) {
            throw sneakyThrow(exception);
        }
    }

    /** 各 gzip の展開バイト列が対応する入力と完全一致することを検証する。 */
    private static List compareGzipOutputs(final List sources, final List outputs)
            throws IOException, InterruptedException {
        // Outputs are matched to sources by index, so both lists must have the same length and
        // order.
        if (sources.size() != outputs.size()) {
            throw new IOException("Gzip source/output count differs");
        }
        final List uncompressedBytes = new ArrayList();
        // The two 1 MiB buffers are reused for every pair.
        final byte[] expected = new byte[1 << 20];
        final byte[] actual = new byte[expected.length];
        for (int index = 0; index < sources.size(); index++) {
            // Both files must be regular, non-symlink files before they are opened.
            regularFileSize((Path) sources.get(index));
            regularFileSize((Path) outputs.get(index));
            long total = 0L;
            try (InputStream in = Files.newInputStream((Path) sources.get(index));
                 InputStream compressed = Files.newInputStream((Path) outputs.get(index));
                 InputStream gzip = new GZIPInputStream(compressed)) {
                // Each pass reads one chunk of the source, then reads exactly that many inflated
                // bytes and compares them.
                while (true) {
                    checkNotInterrupted();
                    final int read = in.read(expected);
                    if (read < 0) {
                        // Once the source ends, the gzip stream must end too; a single extra
                        // inflated byte is rejected, and reading to -1 also makes GZIPInputStream
                        // check the trailer.
                        if (gzip.read() != -1) {
                            throw new IOException("Gzip contains extra data: " + outputs.get(index));
                        }
                        break;
                    }
                    // A gzip read may return fewer bytes than asked. If the source chunk is 8192
                    // bytes and reads return 3000, 3000 and 2192, this loop runs three times to
                    // fill the chunk.
                    for (int offset = 0; offset < read; ) {
                        final int part = gzip.read(actual, offset, read - offset);
                        if (part < 0) {
                            throw new IOException("Truncated gzip output: " + outputs.get(index));
                        }
                        offset += part;
                    }
                    // Only the first read bytes are compared, because the buffer tails may hold
                    // stale data from earlier, longer chunks.
                    if (!Arrays.equals(expected, 0, read, actual, 0, read)) {
                        throw new IOException("Gzip content differs from source: " + outputs.get(index));
                    }
                    total += read;
                }
            }
            // The recorded value is the uncompressed byte count of the pair.
            uncompressedBytes.add(total);
        }
        return uncompressedBytes;
    }

    /**
     * fastp の JSON report が完全で、末尾の JSON/HTML report を
     * 除いた FASTQ 出力と整合していることを検証する。
     */
    private static List checkFastpOutputs(
            final List files,
            final Map metadata,
            final Map validation
    ) {
        // Every failure is rethrown as is; runtime ones then reach validate's wrapping catch.
        try {
            if (files.size() < 3) {
                throw new IOException("fastp outputs are incomplete");
            }
            // 末尾 2 件は JSON report と HTML report。前段の FASTQ は 1 本または 2 本に制限する。
            final int jsonIndex = files.size() - 2;
            if (jsonIndex < 1 || jsonIndex > 2) {
                throw new IOException("Unsupported fastp read count: " + jsonIndex);
            }
            final List<Long> readCounts = countFastqReads(files.subList(0, jsonIndex));
            final Path jsonPath = (Path) files.get(jsonIndex);
            final JsonObject report;
            try (BufferedReader reader = PipelineTextIO.reader(jsonPath)) {
                // A report whose top level is not a JSON object fails here with a Gson runtime
                // exception.
                report = JsonParser.parseReader(reader).getAsJsonObject();
            }
            final JsonObject summary = report.getAsJsonObject("summary");
            if (summary == null || summary.getAsJsonObject("after_filtering") == null) {
                throw new IOException("fastp JSON lacks after_filtering summary: " + jsonPath);
            }
            final long jsonReads = summary.getAsJsonObject("after_filtering")
                    .get("total_reads").getAsLong();
            // The summary is copied before the count check, but on failure the map is never
            // returned, so a mismatched summary is not exposed.
            validation.put("fastp_summary", summary.deepCopy());
            final long fastqReads = readCounts.stream().mapToLong(Long::longValue).sum();
            // The JSON count must match both the FASTQ records actually read and the count the
            // task reported in metadata.
            if (jsonReads != fastqReads
                    || jsonReads != ((Number) metadata.get("readsAfterFiltering")).longValue()) {
                throw new IOException("fastp JSON read count differs from FASTQ output: "
                        + jsonReads + " vs " + fastqReads);
            }
            final Path html = (Path) files.get(jsonIndex + 1);
            // The HTML report must be a non-empty regular file.
            if (regularFileSize(html) == 0L) {
                throw new IOException("fastp HTML report is empty: " + html);
            }
            return readCounts;
        } catch (final Throwable exception) {
            throw sneakyThrow(exception);
        }
    }

    /** paired FASTQ の各 record ID が同順で完全に一致することを確認して count を返す。 */
    private static List countFastqReads(final List files)
            throws IOException, InterruptedException {
        final int fileCount = files.size();
        // Only single-end or paired-end input is allowed.
        if (fileCount < 1 || fileCount > 2) {
            throw new IOException("Invalid FASTQ output count");
        }
        // One counter per file, starting at zero.
        final List counts = new ArrayList();
        for (int index = 0; index < fileCount; index++) {
            counts.add(0L);
        }
        if (fileCount == 1) {
            // Single-end input is only counted; the read IDs are not compared with anything.
            try (FastqReader single = new FastqReader((Path) files.get(0))) {
                for (String id; (id = single.nextReadId()) != null; ) {
                    counts.set(0, (Long) counts.get(0) + 1L);
                }
            }
            return counts;
        }
        try (FastqReader forward = new FastqReader((Path) files.get(0));
             FastqReader reverse = new FastqReader((Path) files.get(1))) {
            // Both files are read in lockstep, one record from each per pass, until both end
            // together.
            while (true) {
                final String first = forward.nextReadId();
                final String second = reverse.nextReadId();
                if (first == null && second == null) {
                    break;
                }
                // This covers a shorter forward file (first is null), a shorter reverse file
                // (second is null, so equals is false) and mismatched IDs.
                if (first == null || !first.equals(second)) {
                    throw new IOException("Paired FASTQ read IDs or record counts differ");
                }
                // In paired mode both counters always advance together, so the result is [n, n].
                counts.set(0, (Long) counts.get(0) + 1L);
                counts.set(1, (Long) counts.get(1) + 1L);
            }
        }
        return counts;
    }

    /** HISAT2 SAM が完全で SQ ヘッダを持つことと、非空 summary を検証する。 */
    private static long countHisat2Records(final List files) throws IOException {
        // Expects the SAM at index 0 and the summary at index 1.
        if (files.size() != 2) {
            throw new IOException("HISAT2 SAM/summary pair is incomplete");
        }
        final long records = countSamRecords((Path) files.get(0));
        if (regularFileSize((Path) files.get(1)) == 0L) {
            throw new IOException("HISAT2 summary is empty");
        }
        return records;
    }

    /** SAM を STRICT 検証で完全に読み、参照辞書の存在を確認して record 数を返す。 */
    private static long countSamRecords(final Path path) {
        // STRICT stringency makes htsjdk throw on the first malformed record instead of warning.
        try (SamReader reader = SamReaderFactory.makeDefault()
                .validationStringency(ValidationStringency.STRICT).open(path)) {
            // An empty sequence dictionary means the header has no @SQ lines.
            if (reader.getFileHeader().getSequenceDictionary().isEmpty()) {
                throw new IOException("SAM has no reference dictionary: " + path);
            }
            long records = 0L;
            // Every record is iterated, so strict validation covers the whole file, not just the
            // header.
            for (final SAMRecord record : reader) {
                checkNotInterrupted();
                records++;
            }
            return records;
        } catch (final Throwable exception) {
            throw sneakyThrow(exception);
        }
    }

    /** StringTie GTF の座標と必須属性を検証し、コメント以外の行数を返す。 */
    private static long countGtfRows(final Path path) throws IOException, InterruptedException {
        long rows = 0L;
        try (BufferedReader reader = PipelineTextIO.reader(path)) {
            for (String line; (line = reader.readLine()) != null; ) {
                checkNotInterrupted();
                // Comment lines are skipped and not counted in the row total.
                if (line.startsWith("#")) {
                    continue;
                }
                // Limit -1 keeps an empty attribute column, so the nine-column check still applies
                // to it.
                final String[] fields = line.split("\t", -1);
                if (fields.length != 9) {
                    throw new IOException("GTF row does not have nine columns: " + path);
                }
                // Non-numeric coordinates throw NumberFormatException, which validate wraps as an
                // IOException.
                final long start = Long.parseLong(fields[3]);
                final long end = Long.parseLong(fields[4]);
                // Coordinates are 1-based and inclusive, so start 100 and end 100 is a valid
                // single-base feature.
                if (start < 1L || end < start || fields[0].isBlank() || fields[2].isBlank()) {
                    throw new IOException("Invalid GTF coordinate or feature: " + path);
                }
                if (findGtfAttribute(fields[8], "gene_id").isEmpty()
                        || findGtfAttribute(fields[8], "transcript_id").isEmpty()) {
                    throw new IOException("GTF gene_id/transcript_id missing: " + path);
                }
                // cov and TPM are optional, but any that are present must be finite and
                // non-negative.
                for (final String attribute : List.of("cov", "TPM")) {
                    final Optional value = findGtfAttribute(fields[8], attribute);
                    if (value.isPresent()) {
                        parseNonnegativeNumber((String) value.get(), path);
                    }
                }
                rows++;
            }
        }
        return rows;
    }

    /**
     * The key must sit at the start or right after a semicolon. In `ref_gene_id "A"; gene_id "B";`
     * the lookup for gene_id skips the "A" inside ref_gene_id and returns "B". An empty value like
     * gene_id "" does not match and counts as missing.
     */
    private static Optional findGtfAttribute(final String attributes, final String key) {
        final Matcher matcher = Pattern
                .compile("(?:^|;\\s*)" + key + "\\s+\"([^\"]+)\"")
                .matcher(attributes);
        return matcher.find() ? Optional.of(matcher.group(1)) : Optional.empty();
    }

    /** Export 済み sample TSV を固定ヘッダ、完全列数、非負数値、gene_id の一意性で検証する。 */
    private static Map readSampleTsv(final Path path) throws IOException, InterruptedException {
        // Insertion order follows the file's row order.
        final Map<String, SampleGeneRecord> genes = new LinkedHashMap<>();
        try (BufferedReader reader = PipelineTextIO.reader(path)) {
            if (!"gene_id\tgene_name\ttpm\tcount".equals(reader.readLine())) {
                throw new IOException("Unexpected sample TSV header: " + path);
            }
            for (String line; (line = reader.readLine()) != null; ) {
                checkNotInterrupted();
                final String[] fields = line.split("\t", -1);
                // A repeated gene_id is rejected, so the map size equals the number of data rows.
                if (fields.length != 4 || fields[0].isBlank() || genes.containsKey(fields[0])) {
                    throw new IOException("Invalid or duplicate gene_id in sample TSV: " + path);
                }
                // TPM is kept as a double and count as a BigDecimal, so a fractional count keeps
                // its exact value.
                genes.put(fields[0], new SampleGeneRecord(
                        fields[1],
                        parseNonnegativeNumber(fields[2], path),
                        parseNonnegativeCount(fields[3], path)
                ));
            }
        }
        return genes;
    }

    /** Merged TSV を各 sample TSV と照合し、全 cell の値を比較する。 */
    private static long verifyMergedTsv(
            final List sources,
            final Path merged,
            final Map metadata
    ) throws IOException, InterruptedException {
        // metadata "sources" maps sample ID to sample TSV path, and its key order defines the
        // merged column order.
        final Map sampleSources = (Map) metadata.get("sources");
        // Each sample TSV must be among the task's declared sources.
        if (sampleSources == null || !sources.containsAll(sampleSources.values())) {
            throw new IOException("Merged sample list is missing");
        }
        final List sampleIds = new ArrayList(sampleSources.keySet());
        final List<Map<String, SampleGeneRecord>> expected = new ArrayList<>();
        // The union of gene IDs across all samples is what the merged table must cover.
        final Set allGenes = new HashSet();
        for (final String sampleId : (List<String>) sampleIds) {
            final Map<String, SampleGeneRecord> sample = readSampleTsv((Path) sampleSources.get(sampleId));
            expected.add(sample);
            allGenes.addAll(sample.keySet());
        }
        long rows = 0L;
        final Set observed = new HashSet();
        String previousGeneId = null;
        try (BufferedReader reader = PipelineTextIO.reader(merged)) {
            // For samples A and B the expected header is gene_id, gene_name, A_tpm, A_count,
            // B_tpm, B_count, joined by tabs.
            final List headers = new ArrayList(List.of("gene_id", "gene_name"));
            for (final String sampleId : (List<String>) sampleIds) {
                headers.add(sampleId + "_tpm");
                headers.add(sampleId + "_count");
            }
            if (!String.join("\t", headers).equals(reader.readLine())) {
                throw new IOException("Merged TSV header/sample order differs: " + merged);
            }
            for (String line; (line = reader.readLine()) != null; ) {
                checkNotInterrupted();
                final String[] fields = line.split("\t", -1);
                // Each row needs 2 + 2×samples columns and a gene_id not seen before.
                if (fields.length != headers.size() || fields[0].isBlank()
                        || !observed.add(fields[0])) {
                    throw new IOException("Merged TSV row or gene_id is invalid: " + merged);
                }
                // Strictly ascending String order compares UTF-16 code units, so "G10" must come
                // before "G2".
                if (previousGeneId != null && previousGeneId.compareTo(fields[0]) >= 0) {
                    throw new IOException("Merged TSV gene IDs are not sorted: " + merged);
                }
                previousGeneId = fields[0];
                String geneName = null;
                // Sample i uses columns 2+2i and 3+2i; sample 1 reads columns 4 and 5.
                for (int sample = 0; sample < expected.size(); sample++) {
                    final SampleGeneRecord item = expected.get(sample).get(fields[0]);
                    // gene_name comes from the first sample, in column order, that has the gene.
                    if (geneName == null && item != null) {
                        geneName = item.geneName();
                    }
                    // A gene absent from a sample must appear there with TPM 0 and count 0.
                    final double tpm = item == null ? 0.0d : item.tpm();
                    final BigDecimal count = item == null ? BigDecimal.ZERO : item.count();
                    // Values are compared after parsing, so "1.00" matches a TPM of 1.0, and
                    // BigDecimal.compareTo ignores scale, so "5.0" matches a count of 5.
                    if (Double.compare(parseNonnegativeNumber(fields[2 + sample * 2], merged), tpm) != 0
                            || parseNonnegativeCount(fields[3 + sample * 2], merged)
                            .compareTo(count) != 0) {
                        throw new IOException(
                                "Merged TSV differs from sample TSV: " + merged
                                + ", gene_id=" + fields[0]
                        );
                    }
                }
                // A gene found in no sample leaves geneName null, so this also rejects such extra
                // rows.
                if (!fields[1].equals(geneName)) {
                    throw new IOException("Merged TSV gene_name differs from sample TSV: " + fields[0]);
                }
                rows++;
            }
        }
        // Extra genes already fail above; this catches sample genes that the merged table left
        // out.
        if (!observed.equals(allGenes)) {
            throw new IOException("Merged TSV has missing or extra genes: " + merged);
        }
        return rows;
    }

    /**
     * BigDecimal rejects "NaN" and "Infinity" text, and "-0" has signum 0 and is accepted.
     */
    private static BigDecimal parseNonnegativeCount(
            final String value,
            final Path path
    ) throws IOException {
        try {
            final BigDecimal parsed = new BigDecimal(value);
            if (parsed.signum() < 0) {
                throw new NumberFormatException(value);
            }
            return parsed;
        } catch (final NumberFormatException exception) {
            throw new IOException("Invalid nonnegative count in " + path + ": " + value, exception);
        }
    }

    /**
     * Input like "1e3" parses to 1000.0.
     */
    private static double parseNonnegativeNumber(final String value, final Path path)
            throws IOException {
        try {
            final double parsed = Double.parseDouble(value);
            // Double.parseDouble は非数も受理するため lexical value ではなく parsed value で判定する。
            if (!Double.isFinite(parsed) || parsed < 0.0d) {
                throw new NumberFormatException(value);
            }
            return parsed;
        } catch (final NumberFormatException exception) {
            throw new IOException("Invalid nonnegative number in " + path + ": " + value, exception);
        }
    }

    /** 出力がシンボリックリンクでない通常ファイルであることを確認し、そのサイズを返す。 */
    static long regularFileSize(final Path path) throws IOException {
        // NOFOLLOW_LINKS stops a symlink to a regular file from passing, and a missing path also
        // fails this test.
        if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) || Files.isSymbolicLink(path)) {
            throw new IOException("Missing or nonregular output: " + path);
        }
        return Files.size(path);
    }

    /** 長い I/O 検証が停止要求に応答するための協調的中断点。 */
    static void checkNotInterrupted() throws InterruptedException {
        // isInterrupted leaves the flag set, and the thrown exception lets callers unwind and
        // report the interruption.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    /** Sample TSV の 1 行 (gene_name、TPM、count)。 */
    private record SampleGeneRecord(String geneName, double tpm, BigDecimal count) {
    }

    /** 検査例外を宣言せずにそのまま再送出する。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown as is; at `throw
        // sneakyThrow(e)` call sites T is inferred as RuntimeException, which is why no throws
        // clause is needed.
        throw (T) thrown;
    }
}
