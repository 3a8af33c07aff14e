package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Thread policy of one tool, shared by all runs of a pipeline root. The policy is kept under its
 * policy key in the settings file in the root (for example ".subio-fastp-mode.json"), so a later
 * run starts with the thread count an earlier run had to lower to. Until a reduction, the tool runs
 * in high-speed mode with its planned threads.
 */
public final class PipelineHisat2Mode {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Pattern THREAD_FAILURE_PATTERN = Pattern.compile(
            "pthread_create|(?:could not|cannot|can't|unable to) (?:create|spawn|start) (?:a |new |worker )*threads?",
            Pattern.CASE_INSENSITIVE);

    private final Path root;
    private final Path settings;
    private final String runPrefix;
    private final String policyKey;
    private JsonObject policy;

    public PipelineHisat2Mode(Path run, String settingsFile, String runPrefix, String policyKey) {
        this.root = run.toAbsolutePath().normalize().getParent();
        this.settings = root.resolve(settingsFile);
        this.runPrefix = runPrefix;
        this.policyKey = policyKey;
    }

    /** Reloads the policy that this or another run of the root saved. */
    public synchronized void refresh() throws IOException {
        if (!Files.exists(settings, LinkOption.NOFOLLOW_LINKS)) {
            policy = null;
            return;
        }
        if (!Files.isRegularFile(settings, LinkOption.NOFOLLOW_LINKS))
            throw new PersistenceFailed("Thread settings are not a regular file: " + settings, null);
        try {
            JsonObject saved = JsonParser.parseString(Files.readString(settings)).getAsJsonObject();
            JsonObject loaded = saved.has(policyKey) ? saved.getAsJsonObject(policyKey) : null;
            if (loaded != null && loaded.get("threads").getAsInt() < 1) throw new IllegalStateException("threads < 1");
            policy = loaded;
        } catch (RuntimeException exception) {
            throw new PersistenceFailed("Unreadable thread settings: " + settings, exception);
        }
    }

    public synchronized int threadCount(int planned) {
        return policy == null ? planned : Math.min(planned, policy.get("threads").getAsInt());
    }

    /**
     * Lowers the threads after a thread-creation failure in the given run and saves the policy
     * before returning the new count. One thread cannot be lowered further.
     */
    public synchronized int reduceThreads(Path run, String type, String sample, int current) throws IOException {
        Path normalized = run.toAbsolutePath().normalize();
        if (!root.equals(normalized.getParent()) || !normalized.getFileName().toString().startsWith(runPrefix))
            throw new IllegalArgumentException("Not a run of " + root + ": " + run);
        if (current <= 1) throw new MinimumThreadsReached(type);
        refresh();
        int reduced = threadCount(reducedThreads(current));
        JsonObject next = new JsonObject();
        next.addProperty("mode", "reduced");
        next.addProperty("threads", reduced);
        next.addProperty("previous_threads", current);
        next.addProperty("type", type);
        next.addProperty("sample", sample);
        next.addProperty("run", normalized.getFileName().toString());
        next.addProperty("updated_at", OffsetDateTime.now().toString());
        JsonObject saved = new JsonObject();
        saved.addProperty("schema_version", 1);
        saved.add(policyKey, next);
        try {
            Path temp = Files.createTempFile(root, ".subio-mode-", ".tmp");
            try {
                Files.writeString(temp, gson.toJson(saved) + "\n", StandardCharsets.UTF_8);
                Files.move(temp, settings, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                Files.deleteIfExists(temp);
            }
        } catch (IOException exception) {
            throw new PersistenceFailed("Cannot save thread settings: " + settings, exception);
        }
        policy = next;
        return reduced;
    }

    public synchronized Map<String, Object> snapshot() {
        Map<String, Object> snapshot = new LinkedHashMap<>();
        snapshot.put("mode", policy == null ? "high_speed" : "reduced");
        snapshot.put("policy_key", policyKey);
        snapshot.put("settings", settings.toString());
        if (policy != null) policy.entrySet().forEach(entry -> snapshot.putIfAbsent(entry.getKey(),
                entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isNumber()
                        ? entry.getValue().getAsInt() : entry.getValue().getAsString()));
        return snapshot;
    }

    /** Half the threads, rounded down, and at least one. */
    public static int reducedThreads(int previous) {
        return Math.max(1, previous / 2);
    }

    /** Returns the diagnostic line that shows a failed thread creation, or null. */
    public static String threadFailure(List<String> diagnostics, int plannedThreads) {
        if (plannedThreads <= 1) return null;
        for (String line : diagnostics) {
            if (line != null && THREAD_FAILURE_PATTERN.matcher(line).find()) return line;
        }
        return null;
    }

    public static final class MinimumThreadsReached extends IOException {
        MinimumThreadsReached(String type) {
            super(type + " could not create a worker even with one thread. Automatic retry stopped.");
        }
    }

    public static final class PersistenceFailed extends IOException {
        PersistenceFailed(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
