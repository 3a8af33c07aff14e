/*
 * Holds an alignment step's rate and summary file path, and turns them into display text that
 * depends on the state inherited from AbstractStatus; only the DONE state shows the rate.
 */
package jp.elvera.framework.rnaseq.status;

import java.nio.file.Path;

public class AlignmentStatus extends AbstractStatus {
    /**
     * Stays NaN until a rate is set, so a DONE status without a rate formats as "NaN%".
     */
    private float alignmentRate = Float.NaN;
    private Path summary;

    public float getAlignmentRate() {
        return alignmentRate;
    }

    public void setAlignmentRate(float alignmentRate) {
        this.alignmentRate = alignmentRate;
    }

    public Path getSummary() {
        return summary;
    }

    public void setSummary(Path summary) {
        this.summary = summary;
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
            // The rate is stored as a fraction, so 0.9123 becomes "91.23%".
            return String.format("%.2f%%", getAlignmentRate() * 100f);
        case ERROR:
            return getErrorText();
        // NONE, the one state not listed above, shows empty text.
        default:
            return "";
        }
    }
}
