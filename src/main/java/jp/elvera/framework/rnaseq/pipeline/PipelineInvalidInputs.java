/*
 * Collects saved fingerprints of FASTQ inputs that earlier sessions judged invalid, and matches
 * them against the current samples. history reads each session's state.json under a run directory
 * and keeps only well-formed records. find then compares those records with files on disk by size
 * and sha256, while inContext compares them with sha256 values already recorded in a manifest.
 * removeSample drops a sample's queued work, and summary formats the final counts. Checked
 * exceptions in history and find are rethrown unchecked through sneakyThrow.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.SampleTask;

public final class PipelineInvalidInputs {
    private PipelineInvalidInputs() {
    }

    /**
     * Uses the default session directory prefix "rna-seq-pipeline.".
     */
    public static List<JsonObject> history(Path run) {
        return history(run, "rna-seq-pipeline.");
    }

    public static List<JsonObject> history(Path run, String prefix) {
        try {
            List<JsonObject> records = new ArrayList<>();
            // Only direct children of run are scanned, and only directories whose names start with
            // prefix, so record order follows the directory listing.
            try (Stream<Path> stream = Files.list(run)) {
                for (Path session : stream
                        .filter(path -> path.getFileName().toString().startsWith(prefix)
                                && Files.isDirectory(path)).toList()) {
                    Path state = session.resolve("state.json");
                    if (!Files.isRegularFile(state)) {
                        continue;
                    }
                    // A parse or shape error in one state.json is swallowed below and ends reading
                    // of that session only. Records already added from that file before the error
                    // stay in the list.
                    try (BufferedReader reader = Files.newBufferedReader(state)) {
                        JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                        if (object.has("invalid_inputs")) {
                            // The keys of invalid_inputs are ignored; each value must be an
                            // object, or reading of this session stops.
                            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("invalid_inputs")
                                    .entrySet()) {
                                JsonObject fingerprint = entry.getValue().getAsJsonObject();
                                if (isValidFastqRecord(fingerprint)) {
                                    // The record is deep-copied, so the returned list does not
                                    // share structure with the parsed tree.
                                    records.add(fingerprint.deepCopy());
                                }
                            }
                        }
                        if (object.has("historical_invalid_inputs")) {
                            for (JsonElement element : object.getAsJsonArray("historical_invalid_inputs")) {
                                JsonObject fingerprint = element.getAsJsonObject();
                                if (isValidFastqRecord(fingerprint)) {
                                    records.add(fingerprint.deepCopy());
                                }
                            }
                        }
                    } catch (IOException | RuntimeException ignored) {
                        // The next existing session may contain a readable record.
                    }
                }
            }
            return records;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts a record only if it has the expected method name, a non-blank reason, and one or two
     * reads. Each read needs a size of zero or more and a sha256 of exactly 64 lowercase hex
     * digits. A missing or wrongly typed field throws, and the catch turns that into false. For
     * example, a record with three reads is rejected, and so is one whose digest is in uppercase.
     */
    private static boolean isValidFastqRecord(JsonObject object) {
        try {
            if (!object.get("method").getAsString().equals("original_fastq_structure_gzip_crc_pair_count_v1")
                    || object.get("reason").getAsString().isBlank()) {
                return false;
            }
            JsonArray reads = object.getAsJsonArray("reads");
            if (reads.size() < 1 || reads.size() > 2) {
                return false;
            }
            for (JsonElement element : reads) {
                JsonObject read = element.getAsJsonObject();
                if (read.get("size").getAsLong() < 0
                        || !read.get("sha256").getAsString().matches("[0-9a-f]{64}")) {
                    return false;
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static Map<String, JsonObject> find(Path run, Map<String, List<Path>> readsBySample) {
        return find(history(run), readsBySample);
    }

    /**
     * For each sample, in readsBySample order, the first record that matches every read by
     * position is stored under the sample name, and later records are not tried. A record matches
     * only when its read count equals the sample's path count and each path is a regular file with
     * the saved size and sha256.
     */
    public static Map<String, JsonObject> find(List<JsonObject> records,
                                               Map<String, List<Path>> readsBySample) {
        try {
            Map<String, JsonObject> matches = new LinkedHashMap<>();
            // Each file is hashed at most once.
            Map<Path, JsonObject> fingerprints = new HashMap<>();
            for (Map.Entry<String, List<Path>> entry : readsBySample.entrySet()) {
                for (JsonObject record : records) {
                    JsonArray reads = record.getAsJsonArray("reads");
                    if (reads.size() != entry.getValue().size()) {
                        continue;
                    }
                    boolean match = true;
                    for (int read = 0; read < reads.size(); read++) {
                        Path path = entry.getValue().get(read);
                        JsonObject saved = reads.get(read).getAsJsonObject();
                        // The size comparison comes before hashing, so a missing file or one with
                        // a different length is rejected without being read.
                        if (!saved.has("sha256") || !saved.has("size")
                                || !Files.isRegularFile(path)
                                || Files.size(path) != saved.get("size").getAsLong()) {
                            match = false;
                            break;
                        }
                        // The cache is shared across all samples and records, so a path listed
                        // under several samples is hashed only once.
                        JsonObject current = fingerprints.get(path);
                        if (current == null) {
                            current = new Gson().toJsonTree(PipelineBamValidator.fingerprint(path))
                                    .getAsJsonObject();
                            fingerprints.put(path, current);
                        }
                        // JsonElement equality compares values, so two identical digest strings
                        // match. If the fingerprint has no sha256, get returns null and the read
                        // fails.
                        if (!saved.get("sha256").equals(current.get("sha256"))) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        matches.put(entry.getKey(), record.deepCopy());
                        break;
                    }
                }
            }
            return matches;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Applies the same first-match-per-sample rule as find, but compares only the sha256 of each
     * manifest read with the record's read at the same position. It never touches the disk and
     * ignores sizes. If either side lacks a sha256, that read fails. A sample and a record that
     * both have zero reads match, because the loop never runs.
     */
    public static Map<String, JsonObject> inContext(List<JsonObject> records, JsonObject manifest) {
        Map<String, JsonObject> matches = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry :
                manifest.getAsJsonObject("samples").entrySet()) {
            for (JsonObject record : records) {
                // The manifest must have a samples object whose values each hold a reads array;
                // otherwise an exception propagates.
                JsonArray sampleReads = entry.getValue().getAsJsonObject().getAsJsonArray("reads");
                JsonArray invalidReads = record.getAsJsonArray("reads");
                if (sampleReads.size() != invalidReads.size()) {
                    continue;
                }
                boolean match = true;
                for (int read = 0; read < sampleReads.size(); read++) {
                    JsonObject sampleRead = sampleReads.get(read).getAsJsonObject();
                    JsonObject invalidRead = invalidReads.get(read).getAsJsonObject();
                    if (!sampleRead.has("sha256") || !invalidRead.has("sha256")
                            || !sampleRead.get("sha256").equals(invalidRead.get("sha256"))) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    matches.put(entry.getKey(), record.deepCopy());
                    break;
                }
            }
        }
        return matches;
    }

    /**
     * Removes every queued SampleTask for this sample, then the sample's source entry. Emptiness
     * is checked only after that removal, so removing the last source also removes the tasks that
     * isColdStart accepts.
     */
    public static void removeSample(Deque<PublishableTask> queue,
                                    Map<String, Path> sources, String sample,
                                    Predicate<PublishableTask> isColdStart) {
        queue.removeIf(task -> task instanceof SampleTask sampleTask
                && sample.equals(sampleTask.getSampleName()));
        sources.remove(sample);
        if (sources.isEmpty()) {
            queue.removeIf(isColdStart);
        }
    }

    /**
     * For example, summary(3, 1, 2) gives "3 samples completed, 1 invalid input, 2 samples
     * excluded.".
     */
    public static String summary(int completed, int invalidInputs, int excluded) {
        return completed + " samples completed, " + invalidInputs
                + " invalid input, " + excluded + " samples excluded.";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
