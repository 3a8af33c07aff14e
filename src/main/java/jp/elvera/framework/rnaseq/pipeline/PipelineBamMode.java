package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;

/** BAM writer mode of the pipeline; only its recording failure is raised here. */
public final class PipelineBamMode {

    private PipelineBamMode() {
    }

    /** The BAM mode could not be saved, so automatic retry stops. */
    public static final class PersistenceFailed extends IOException {
        public PersistenceFailed(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
