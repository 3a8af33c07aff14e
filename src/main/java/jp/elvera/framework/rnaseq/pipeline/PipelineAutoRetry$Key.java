package jp.elvera.framework.rnaseq.pipeline;

import java.util.Objects;

/**
 * Retry counters are kept per sample and stage; keys with equal sample and stage are equal.
 */
public final class PipelineAutoRetry$Key {
        final String sample;
        final String stage;

        public PipelineAutoRetry$Key(String sample, String stage) {
            this.sample = sample;
            this.stage = stage;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof PipelineAutoRetry$Key key
                    && Objects.equals(sample, key.sample) && Objects.equals(stage, key.stage);
        }

        @Override
        public int hashCode() {
            return Objects.hash(sample, stage);
        }

        @Override
        public String toString() {
            return sample + "/" + stage;
        }
    }
