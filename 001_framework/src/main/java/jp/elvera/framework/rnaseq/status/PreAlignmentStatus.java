/*
 * Records read counts before and after a filtering step and a report path, derives the pass rate
 * from the two counts, and renders it by state like the other status classes.
 */
package jp.elvera.framework.rnaseq.status;

import java.nio.file.Path;

public class PreAlignmentStatus extends AbstractStatus {

    private long readsBeforeFiltering;
    private long readsAfterFiltering;
    private Path report;

    public PreAlignmentStatus() {
        readsBeforeFiltering = 0;
        readsAfterFiltering = 0;
        report = null;
    }

    public void setReadsBeforeFiltering(long readsBeforeFiltering) {
        this.readsBeforeFiltering = readsBeforeFiltering;
    }

    public long getReadsAfterFiltering() {
        return readsAfterFiltering;
    }

    public void setReadsAfterFiltering(long readsAfterFiltering) {
        this.readsAfterFiltering = readsAfterFiltering;
    }

    public Path getReport() {
        return report;
    }

    public void setReport(Path report) {
        this.report = report;
    }

    public float getFilterPassedRate() {
        // Zero reads before filtering gives NaN instead of dividing by zero.
        if (readsBeforeFiltering == 0) {
            return Float.NaN;
        }

        // Multiplying by 1.0f makes the division float, so 950,000 of 1,000,000 reads gives 0.95
        // where long division would give 0.
        return 1.0f * readsAfterFiltering / readsBeforeFiltering;
    }

    @Override
    public String toString() {
        switch (getState()) {
            case RUNNING:
                return getRunningText();
            case CANCELLED:
                return getCancelledText();
            case DONE:
                // Example: 950000 reads after filtering at rate 0.95 prints "950,000 (95.00%)",
                // with the grouping separator of the default locale.
                return String.format("%,d (%.2f%%)", readsAfterFiltering, (getFilterPassedRate() * 100.0f));
            case ERROR:
                return getErrorText();
            case NONE:
            default:
                return "";
        }
    }
}
