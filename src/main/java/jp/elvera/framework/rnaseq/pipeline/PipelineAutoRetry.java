/*
 * Counts attempts and failures per sample and stage key, classifies thrown failures, and guards a
 * single pending automatic retry for the whole analysis. Each stage attempt calls started, which
 * refuses once ordinary failures (failures minus thread-reduction exclusions) reach MAX_ATTEMPTS.
 * A failed attempt reports through failure or reduced, which count it once and return a Decision
 * holding the current counters. request turns a still-current Decision into the one ticket, arm
 * starts its delay, claim takes it after the deadline, and cancel drops it; the synchronized
 * methods guard all of this state.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.elvera.framework.rnaseq.task.CompressionThreadUnavailable;
import jp.elvera.framework.rnaseq.task.ProcessFailedException;
import jp.elvera.framework.rnaseq.task.ProcessFailureDiagnostics;
import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.SampleTask;

/**
 * Bounded automatic retry policy for pipeline stages.
 * Attempts and failures are counted per sample and stage.
 */
public final class PipelineAutoRetry {
    /**
     * Ordinary failures allowed per key: after three ordinary failures the next started call
     * throws, and each exclusion raises that bound by one.
     */
    public static final int MAX_ATTEMPTS = 3;
    /**
     * Wait between arming a ticket and claiming it; arm converts 5,000 ms to 5,000,000,000 ns.
     */
    public static final long DELAY_MILLIS = 5_000L;

    /**
     * Random for each instance and reported as chain_id in snapshot.
     */
    private final String chainId = UUID.randomUUID().toString();
    private final java.util.function.LongSupplier clock;
    /**
     * Number of started calls per key, so the value is also the key's latest attempt number.
     */
    private final Map<PipelineAutoRetry$Key, Integer> attempts = new LinkedHashMap<>();
    /**
     * Counted failed attempts per key, including those that are also thread-reduction exclusions.
     */
    private final Map<PipelineAutoRetry$Key, Integer> failures = new LinkedHashMap<>();
    /**
     * Attempt number whose failure was last counted for each key, so a repeated report of that
     * attempt changes nothing.
     */
    private final Map<PipelineAutoRetry$Key, Integer> countedAttempts = new LinkedHashMap<>();
    /**
     * Attempt number of the last claimed ticket per key; request refuses decisions for that
     * attempt or an earlier one.
     */
    private final Map<PipelineAutoRetry$Key, Integer> claimedAttempts = new LinkedHashMap<>();
    /**
     * Failures that were thread reductions; they are subtracted from failures in the limit check
     * and in ordinary_failures.
     */
    private final Map<PipelineAutoRetry$Key, Integer> parallelExclusions = new LinkedHashMap<>();
    /**
     * Latest thread reduction per key, used to check that repeated reports agree and that threads
     * only shrink across attempts.
     */
    private final Map<PipelineAutoRetry$Key, ThreadReduction> threadReductions = new LinkedHashMap<>();
    /**
     * The one outstanding ticket across all keys, or null.
     */
    private PipelineAutoRetry$Ticket pendingTicket;
    private int automaticTransitions;

    public PipelineAutoRetry() {
        this(System::nanoTime);
    }

    /**
     * arm, remainingMillis and claim read time only from this nanosecond supplier.
     */
    public PipelineAutoRetry(java.util.function.LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * Matches the exact simple class name, so subclasses, anonymous classes or unlisted tasks give
     * a null key; tasks that are not SampleTask get an empty sample name.
     */
    public static PipelineAutoRetry$Key key(PublishableTask task) {
        if (task == null) {
            return null;
        }
        var stage = switch (task.getClass().getSimpleName()) {
            case "PipelineValidateInputTask" -> "input_validation";
            case "GzipTask" -> "gzip";
            case "FastpTask" -> "fastp";
            case "Hisat2Task" -> "hisat2";
            case "KallistoTask" -> "kallisto";
            case "KallistoCompressionTask" -> "kallisto_compression";
            // This case and the next map two task classes each to one stage, so their attempts and
            // failures accumulate under the same key.
            case "KallistoGeneCountsTask", "ExportCountAndTpmTask" -> "sample_counts";
            case "Sam2BamTask", "PipelineReindexTask" -> "sam_to_bam";
            case "StringTieTask" -> "stringtie";
            case "StringTieCompressionTask" -> "stringtie_compression";
            case "MergeTask" -> "merge";
            default -> null;
        };
        return stage == null ? null : new PipelineAutoRetry$Key(task instanceof SampleTask s ? s.getSampleName() : "", stage);
    }

    /** Records the start of an attempt; fails once the ordinary failures have reached the limit. */
    public synchronized int started(PipelineAutoRetry$Key key) throws PipelineAutoRetry$LimitReached {
        // The attempt is stored only after the limit check passes, so a refused start does not
        // consume an attempt.
        var next = attempts.getOrDefault(key, 0);
        // With 4 failures of which 2 were exclusions, 4 - 2 = 2 is below 3 and the start proceeds.
        if (failures.getOrDefault(key, 0) - parallelExclusions.getOrDefault(key, 0) >= MAX_ATTEMPTS)
            throw new PipelineAutoRetry$LimitReached(key);
        attempts.put(key, next + 1);
        return next + 1;
    }

    /** A failed attempt is counted once, even if several callers report the same attempt. */
    public synchronized PipelineAutoRetry$Decision failure(PipelineAutoRetry$Key key, Throwable throwable, List<Path> requiredInputs) {
        // Counting runs before the Decision is built, so its failures value already includes this
        // attempt.
        countFailure(key);
        // A null or never-started key yields attempt 0 and no counted failure; both thread counts
        // are 0 for an ordinary failure.
        return new PipelineAutoRetry$Decision(key, key == null ? 0 : attempts.getOrDefault(key, 0),
                classify(throwable, requiredInputs), failures.getOrDefault(key, 0),
                parallelExclusions.getOrDefault(key, 0), 0, 0);
    }

    private void countFailure(PipelineAutoRetry$Key key) {
        int attempt = attempts.getOrDefault(key, 0);
        // A failure counts only for a started key and only once per attempt: a second report for
        // attempt 2 finds countedAttempts already at 2.
        if (key != null && attempt > 0
                && countedAttempts.getOrDefault(key, 0) != attempt) {
            failures.merge(key, 1, Integer::sum);
            countedAttempts.put(key, attempt);
        }
    }

    /**
     * Records a reduction of worker threads that does not count against the ordinary
     * retry limit. At most one exclusion is recorded for an attempt.
     */
    public synchronized PipelineAutoRetry$Decision reduced(PipelineAutoRetry$Key key, int previous, int reduced) {
        int attempt = attempts.getOrDefault(key, 0);
        // Only these four stages qualify, and the new count must be at least 1, below previous,
        // and no more than PipelineHisat2Mode.reducedThreads(previous); nothing changes before
        // this check passes.
        if (key == null || !java.util.List.of("hisat2", "sam_to_bam", "fastp", "kallisto").contains(key.stage)
                || attempt < 1
                || previous <= reduced || reduced < 1 || reduced > PipelineHisat2Mode.reducedThreads(previous)) {
            throw new IllegalArgumentException("Only a strictly lower supported worker thread count can bypass the ordinary retry limit");
        }
        var existing = threadReductions.get(key);
        // A repeated report for the same attempt is accepted only with identical thread counts.
        if (existing != null && existing.attempt == attempt) {
            if (existing.previousThreads != previous || existing.reducedThreads != reduced)
                throw new IllegalStateException("Attempt already classified with a different thread reduction");
        } else if (existing != null && previous > existing.reducedThreads) {
            throw new IllegalStateException("Thread reduction must never increase threads within a retry chain");
        }
        // The reduction is also a counted failure; the matching exclusion keeps the ordinary count
        // unchanged.
        countFailure(key);
        // Added once per attempt: a first reduction from 8 to 4 at attempt 1 gives failures 1,
        // exclusions 1, ordinary failures 0.
        if (existing == null || existing.attempt != attempt) {
            threadReductions.put(key, new ThreadReduction(attempt, previous, reduced));
            parallelExclusions.merge(key, 1, Integer::sum);
        }
        // failures.get cannot be null here because this started attempt has been counted, now or
        // earlier.
        return new PipelineAutoRetry$Decision(key, attempt, new PipelineAutoRetry$Classification(true, "thread_reduction"),
                failures.get(key), parallelExclusions.get(key), previous, reduced);
    }

    /** At most one pending retry exists for the whole analysis. */
    public synchronized PipelineAutoRetry$Ticket request(PipelineAutoRetry$Decision decision) {
        // Returns null while another ticket is pending, once this attempt was claimed, or when any
        // counter moved after the Decision was made, which makes it stale.
        if (!decision.allowed() || pendingTicket != null
                || attempts.getOrDefault(decision.key, 0) != decision.attempt
                || failures.getOrDefault(decision.key, 0) != decision.failures
                || parallelExclusions.getOrDefault(decision.key, 0) != decision.parallelExclusions
                || claimedAttempts.getOrDefault(decision.key, 0) >= decision.attempt) return null;
        pendingTicket = new PipelineAutoRetry$Ticket(decision);
        return pendingTicket;
    }

    /** Starts the delay of the pending ticket; a ticket can be armed only once. */
    public synchronized boolean arm(PipelineAutoRetry$Ticket ticket) {
        // Re-arming is refused, so the deadline cannot be pushed back.
        if (pendingTicket != ticket || ticket.armed) return false;
        ticket.armed = true;
        ticket.deadlineNanos = clock.getAsLong() + DELAY_MILLIS * 1_000_000L;
        return true;
    }

    public synchronized boolean pending(PipelineAutoRetry$Ticket ticket) {
        return pendingTicket == ticket;
    }

    public synchronized boolean hasPending() {
        return pendingTicket != null;
    }

    public synchronized long remainingMillis(PipelineAutoRetry$Ticket ticket) {
        if (pendingTicket != ticket || !ticket.armed) return DELAY_MILLIS;
        long remaining = ticket.deadlineNanos - clock.getAsLong();
        // Rounds up and never goes below zero: 1 ns left gives (1 + 999,999) / 1,000,000 = 1 ms,
        // and a passed deadline gives 0.
        return Math.max(0, (remaining + 999_999L) / 1_000_000L);
    }

    /** Takes the pending ticket once its delay has passed. */
    public synchronized boolean claim(PipelineAutoRetry$Ticket ticket) {
        // Only the pending, armed ticket whose deadline the clock has reached can be taken.
        if (pendingTicket != ticket || !ticket.armed || clock.getAsLong() < ticket.deadlineNanos) return false;
        // Recording the claimed attempt stops a second ticket for the same attempt of this key.
        claimedAttempts.put(ticket.decision.key, ticket.decision.attempt);
        pendingTicket = null;
        automaticTransitions++;
        return true;
    }

    /**
     * Leaves claimedAttempts untouched, so a still-current Decision may be requested again;
     * returns whether a ticket existed.
     */
    public synchronized boolean cancel() {
        boolean had = pendingTicket != null;
        pendingTicket = null;
        return had;
    }

    /**
     * Groups every counter as sample name, then stage name, then value, in the order keys were
     * first recorded.
     */
    public synchronized Map<String, Object> snapshot() {
        var attemptsByChain = new LinkedHashMap<String, Map<String, Integer>>();
        var exclusionsByChain = new LinkedHashMap<String, Map<String, Integer>>();
        var failuresByChain = new LinkedHashMap<String, Map<String, Integer>>();
        var ordinaryFailuresByChain = new LinkedHashMap<String, Map<String, Integer>>();
        attempts.forEach((k, v) -> attemptsByChain.computeIfAbsent(k.sample, s -> new LinkedHashMap<>()).put(k.stage, v));
        parallelExclusions.forEach((k, v) -> exclusionsByChain.computeIfAbsent(k.sample, s -> new LinkedHashMap<>()).put(k.stage, v));
        failures.forEach((k, v) -> {
            failuresByChain.computeIfAbsent(k.sample, s -> new LinkedHashMap<>()).put(k.stage, v);
            // Same quantity that started compares with MAX_ATTEMPTS.
            ordinaryFailuresByChain.computeIfAbsent(k.sample, s -> new LinkedHashMap<>())
                    .put(k.stage, v - parallelExclusions.getOrDefault(k, 0));
        });
        var result = new LinkedHashMap<String, Object>();
        result.put("schema_version", 3);
        result.put("chain_id", chainId);
        result.put("max_attempts", MAX_ATTEMPTS);
        result.put("limit_scope", "ordinary_failures");
        result.put("delay_ms", DELAY_MILLIS);
        result.put("attempts", attemptsByChain);
        result.put("excluded_parallel_attempts", exclusionsByChain);
        result.put("failures", failuresByChain);
        result.put("ordinary_failures", ordinaryFailuresByChain);
        result.put("automatic_transitions", automaticTransitions);
        // An empty map means no ticket is pending.
        result.put("pending", pendingTicket == null ? Map.of() : pendingTicket.decision.details());
        return result;
    }

    /**
     * Walks outward-in through the cause chain and returns the first check that matches, so outer
     * throwables win over inner ones and check order sets priority within one throwable.
     */
    public static PipelineAutoRetry$Classification classify(Throwable throwable, List<Path> requiredInputs) {
        // Stops the walk when a cause chain loops back to a throwable already visited.
        var seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        for (var current = throwable; current != null && seen.add(current); current = current.getCause()) {
            if (current instanceof PipelineNativeThreadMode.MinimumThreadsReached)
                return new PipelineAutoRetry$Classification(false, "native_minimum_threads_failed");
            if (current instanceof PipelineNativeThreadMode.PersistenceFailed)
                return new PipelineAutoRetry$Classification(false, "native_thread_policy_unconfirmed");
            // Besides unknown and the thread_reduction built in reduced, this is the only
            // classification created with true.
            if (current instanceof CompressionThreadUnavailable)
                return new PipelineAutoRetry$Classification(true, "bam_thread_creation_failed");
            if (current instanceof ThreadPolicyUnconfirmedException)
                return new PipelineAutoRetry$Classification(false, "thread_policy_unconfirmed");
            if (current instanceof PipelineBamMode.PersistenceFailed)
                return new PipelineAutoRetry$Classification(false, "bam_mode_recording_failed");
            if (current instanceof PipelineHisat2Mode.MinimumThreadsReached)
                return new PipelineAutoRetry$Classification(false, "hisat2_minimum_threads_failed");
            if (current instanceof PipelineHisat2Mode.PersistenceFailed)
                return new PipelineAutoRetry$Classification(false, "hisat2_mode_recording_failed");
            if (current instanceof PipelineValidateInputTask.InvalidInput)
                return new PipelineAutoRetry$Classification(false, "invalid_input");
            if (current instanceof KallistoGeneCountsTask.NoMatchingGenes)
                return new PipelineAutoRetry$Classification(false, "no_matching_genes");
            // Any of these three types anywhere in the chain yields interrupted.
            if (current instanceof InterruptedException
                    || current instanceof java.io.InterruptedIOException
                    || current instanceof java.util.concurrent.CancellationException)
                return new PipelineAutoRetry$Classification(false, "interrupted");
            if (current instanceof PipelineAutoRetry$LimitReached)
                return new PipelineAutoRetry$Classification(false, "retry_limit");
            if (current instanceof PipelineAutoRetry$RecordingFailed)
                return new PipelineAutoRetry$Classification(false, "retry_recording_failed");
            if (current instanceof AccessDeniedException || current instanceof SecurityException)
                return new PipelineAutoRetry$Classification(false, "access_denied");
            // If the diagnostics name no resource failure, the walk continues with the remaining
            // checks.
            if (current instanceof ProcessFailedException p) {
                String recognizedResourceFailure = ProcessFailureDiagnostics
                        .resourceFailure(p.diagnostics());
                if (recognizedResourceFailure != null)
                    return new PipelineAutoRetry$Classification(false, recognizedResourceFailure);
            }
            if (current instanceof IOException) {
                String recognizedResourceFailure = ProcessFailureDiagnostics.resourceFailure(
                        java.util.List.of(String.valueOf(current.getMessage())));
                if (recognizedResourceFailure != null)
                    return new PipelineAutoRetry$Classification(false, recognizedResourceFailure);
            }
            if (current instanceof OutOfMemoryError)
                return new PipelineAutoRetry$Classification(false, "java_heap_exhausted");
            // requiredInputs is consulted only here, for a NoSuchFileException that carries a file
            // name.
            if (current instanceof NoSuchFileException missing && missing.getFile() != null) {
                try {
                    // Both sides are made absolute and normalized, so a relative or dotted name
                    // still matches its required input.
                    var path = Path.of(missing.getFile()).toAbsolutePath().normalize();
                    if (requiredInputs.stream().anyMatch(required -> required.toAbsolutePath()
                            .normalize().equals(path)))
                        return new PipelineAutoRetry$Classification(false, "missing_required_input");
                } catch (java.nio.file.InvalidPathException ignored) {
                    // A file name that is not a valid path is not matched against the required inputs.
                }
            }
        }
        // A chain with no recognized throwable falls back to unknown with true.
        return new PipelineAutoRetry$Classification(true, "unknown");
    }

    /** The thread reduction recorded for one attempt of a key. */
    private record ThreadReduction(int attempt, int previousThreads, int reducedThreads) {
    }
}
