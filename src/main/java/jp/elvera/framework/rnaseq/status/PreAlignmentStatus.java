/*
 * Records the read counts before and after filtering and a report path for the step that runs
 * before alignment, and turns them into display text for the current state. The DONE text combines
 * the number of surviving reads with the pass rate computed from both counts.
 */
package jp.elvera.framework.rnaseq.status;

import java.nio.file.Path;

public class PreAlignmentStatus extends AbstractStatus {
    private long readsBeforeFiltering = 0;
    private long readsAfterFiltering = 0;
    private Path report = null;

    public void setReadsBeforeFiltering(long beforeFiltering) {
        readsBeforeFiltering = beforeFiltering;
    }

    public long getReadsAfterFiltering() {
        return readsAfterFiltering;
    }

    public void setReadsAfterFiltering(long afterFiltering) {
        readsAfterFiltering = afterFiltering;
    }

    public Path getReport() {
        return report;
    }

    public void setReport(Path report) {
        this.report = report;
    }

    public float getFilterPassedRate() {
        // When there are no input reads the rate is NaN, so the division is never made with a zero
        // divisor.
        if (readsBeforeFiltering == 0)
            return Float.NaN;

        // For example, 1,000,000 reads before and 850,000 after give 0.85.
        return (readsAfterFiltering * 1.0f) / readsBeforeFiltering;
    }

    @Override
    public String toString() {
        switch (getState()) {
        case INVALID_INPUT:
            return "Invalid input";
        case EXCLUDED:
            return "Excluded";
        case RUNNING:
            return getRunningText();
        case CANCELLED:
            return getCancelledText();
        case DONE:
            // With the counts above this reads "850,000 (85.00%)"; digit grouping follows the
            // default locale.
            return String.format("%,d (%.2f%%)", readsAfterFiltering, getFilterPassedRate() * 100f);
        case ERROR:
            return getErrorText();
        default:
            return "";
        }
    }
}
