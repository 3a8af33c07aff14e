package jp.elvera.framework.rnaseq.pipeline;

/**
 * Whether a failure may be retried, and the kind that classify recognized.
 */
public record PipelineAutoRetry$Classification(boolean retryable, String kind) {
    }
