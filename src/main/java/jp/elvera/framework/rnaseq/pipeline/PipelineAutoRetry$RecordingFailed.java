/*
 * Checked exception reporting that automatic retry state could not be persisted before the
 * analysis started.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;

public final class PipelineAutoRetry$RecordingFailed extends IOException {
        public PipelineAutoRetry$RecordingFailed() {
            super("Cannot persist automatic retry state; analysis has not started.");
        }
    }
