/*
 * Drives PipelineAutoRetry with a fake clock. It checks how failures are classified into kinds,
 * that three ordinary failures are allowed per sample and step, that each failure issues one
 * delayed retry ticket, and that thread reductions stay out of the failure limit. The same
 * instance carries its counts from the input_validation loop into the fastp loop, so the final
 * snapshot reflects both.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.task.CompressionThreadUnavailable;
import org.junit.jupiter.api.Test;

class PipelineAutoRetryTest {

    @Test
    void classifiesLimitsToThreeFailuresArmsOneDelayedRetryAndIgnoresThreadReductions() throws Exception {
        Path required = Path.of("/data/s1_R1.fastq.gz");
        // The NoSuchFileException names the path passed as required and is classified as
        // missing_required_input; the CompressionThreadUnavailable cause is still recognised when
        // wrapped inside an IOException.
        assertEquals(List.of("unknown", "bam_thread_creation_failed", "disk_full", "missing_required_input", "interrupted"),
                List.of(new IOException("boom"), new IOException(new CompressionThreadUnavailable(new OutOfMemoryError())),
                        new IOException("No space left on device"), new NoSuchFileException(required.toString()),
                        new java.io.InterruptedIOException()).stream()
                        .map(failure -> PipelineAutoRetry.classify(failure, List.of(required)).kind()).toList());
        assertTrue(PipelineAutoRetry.classify(new CompressionThreadUnavailable(new OutOfMemoryError()), List.of()).retryable());

        // A mutable clock read by the lambda, treated as nanoseconds: after 4_000_000_000 the test
        // expects 1000 ms left, which makes the retry delay five seconds.
        long[] now = {0L};
        var retry = new PipelineAutoRetry(() -> now[0]);
        var key = PipelineAutoRetry.key(new PipelineValidateInputTask("s1", List.of()));
        assertEquals(new PipelineAutoRetry$Key("s1", "input_validation"), key);
        for (int attempt = 1; attempt <= 3; attempt++) {
            // started returns the attempt number: 1, then 2, then 3.
            assertEquals(attempt, retry.started(key));
            var decision = retry.failure(key, new IOException("boom"), List.of());
            // The third failure hits the limit and gets no ticket.
            if (attempt == 3) {
                assertTrue(decision.limitReached());
                assertNull(retry.request(decision));
                break;
            }
            var ticket = retry.request(decision);
            assertNotNull(ticket);
            // A decision yields one ticket; asking again returns null.
            assertNull(retry.request(decision));
            assertTrue(retry.arm(ticket));
            now[0] += 4_000_000_000L;
            assertEquals(1000L, retry.remainingMillis(ticket));
            // One second is still left, so the claim is refused and the retry stays pending.
            assertFalse(retry.claim(ticket));
            assertEquals(attempt, ((Map<?, ?>) retry.snapshot().get("pending")).get("attempt"));
            now[0] += 1_000_000_000L;
            assertTrue(retry.claim(ticket));
            assertFalse(retry.hasPending());
        }
        // A fourth start after three failures throws.
        assertThrows(PipelineAutoRetry$LimitReached.class, () -> retry.started(key));

        var fastp = new PipelineAutoRetry$Key("s1", "fastp");
        // Halves 16 to 8, 4, 2 and 1, giving four reductions, each with its own start.
        for (int threads = 16; threads > 1; threads /= 2) {
            retry.started(fastp);
            var decision = retry.reduced(fastp, threads, threads / 2);
            assertTrue(decision.allowed() && decision.reduction());
        }
        // Reductions do not use up the limit, so a fifth start still succeeds.
        assertEquals(5, retry.started(fastp));
        // A reduction must lower the count, so equal old and new values are rejected.
        assertThrows(IllegalArgumentException.class, () -> retry.reduced(fastp, 4, 4));
        Map<String, Object> snapshot = retry.snapshot();
        assertEquals(Map.of("s1", Map.of("input_validation", 3, "fastp", 4)), snapshot.get("failures"));
        // All four of fastp's failures are reductions, so none of them counts as ordinary.
        assertEquals(Map.of("s1", Map.of("input_validation", 3, "fastp", 0)), snapshot.get("ordinary_failures"));
        assertEquals(2, snapshot.get("automatic_transitions"));
    }
}
