/*
 * Snapshot of one sample and stage's retry counters taken when a failure was classified, used to
 * decide whether automatic retry may proceed and to report that decision. allowed combines the
 * key, attempt, classification and limit checks; details builds an ordered map for logging, adding
 * thread counts only when the decision lowered them.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The counters of one key at the moment a failure was classified. request compares them with the
 * current counters, so a stale decision is refused.
 */
public final class PipelineAutoRetry$Decision {
        final PipelineAutoRetry$Key key;
        final int attempt;
        final int failures;
        final int parallelExclusions;
        private final PipelineAutoRetry$Classification classification;
        private final int previousThreads;
        private final int reducedThreads;

        PipelineAutoRetry$Decision(PipelineAutoRetry$Key key, int attempt, PipelineAutoRetry$Classification classification,
                int failures, int parallelExclusions, int previousThreads, int reducedThreads) {
            this.key = key;
            this.attempt = attempt;
            this.classification = classification;
            this.failures = failures;
            this.parallelExclusions = parallelExclusions;
            this.previousThreads = previousThreads;
            this.reducedThreads = reducedThreads;
        }

        /** Ordinary failures are the failures minus the thread-reduction exclusions. */
        public boolean limitReached() {
            // Example: with failures 4 and parallelExclusions 1, three ordinary failures are
            // compared with MAX_ATTEMPTS.
            return failures - parallelExclusions >= PipelineAutoRetry.MAX_ATTEMPTS;
        }

        public boolean allowed() {
            // A null key or a non-positive attempt refuses retry whatever the classification says.
            return key != null && attempt > 0 && classification.retryable() && !limitReached();
        }

        public boolean reduction() {
            // True only for a real drop, e.g. 8 to 4; a zero or unchanged count is not a
            // reduction.
            return reducedThreads > 0 && reducedThreads < previousThreads;
        }

        public PipelineAutoRetry$Classification classification() {
            return classification;
        }

        public Map<String, Object> details() {
            // LinkedHashMap keeps the report keys in insertion order; sample and stage are null
            // when no key was recorded.
            var details = new LinkedHashMap<String, Object>();
            details.put("sample", key == null ? null : key.sample);
            details.put("stage", key == null ? null : key.stage);
            details.put("attempt", attempt);
            details.put("classification", classification.kind());
            details.put("retryable", classification.retryable());
            details.put("failures", failures);
            details.put("excluded_parallel_attempts", parallelExclusions);
            details.put("ordinary_failures", failures - parallelExclusions);
            details.put("max_attempts", PipelineAutoRetry.MAX_ATTEMPTS);
            details.put("delay_ms", PipelineAutoRetry.DELAY_MILLIS);
            if (reduction()) {
                details.put("previous_threads", previousThreads);
                details.put("reduced_threads", reducedThreads);
            }
            return details;
        }
    }
