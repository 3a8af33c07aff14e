/*
 * Holds the outcome of an alignment step, a rate stored as a fraction plus a summary file path,
 * and renders it as text chosen by state using the shared texts of AbstractStatus.
 */
package jp.elvera.framework.rnaseq.status;

import java.nio.file.Path;

public class AlignmentStatus extends AbstractStatus {

    private float alignmentRate;
    private Path summary;

    public AlignmentStatus() {
        // NaN marks a rate not yet known; if it is shown in the DONE state it formats as "NaN%".
        alignmentRate = Float.NaN;
    }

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
            case RUNNING:
                return getRunningText();
            case CANCELLED:
                return getCancelledText();
            case DONE:
                return String.format("%.2f%%", (getAlignmentRate() * 100.0f));
            case ERROR:
                return getErrorText();
            case NONE:
            default:
                return "";
        }
    }
}
