/*
 * Checked exception thrown when a sample's stage has used up its automatic retries; the message
 * names both.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;

public final class PipelineAutoRetry$LimitReached extends IOException {
        public PipelineAutoRetry$LimitReached(PipelineAutoRetry$Key key) {
            super("Sample " + key.sample + ": retry limit reached for "
                    + key.stage + ". Results and logs have been retained.");
        }
    }
