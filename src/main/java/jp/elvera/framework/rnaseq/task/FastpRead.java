/*
 * Gson target for one read-statistics block of the fastp JSON report.
 */
package jp.elvera.framework.rnaseq.task;

public class FastpRead {
    public long totalReads;
    public int read1MeanLength;

    public FastpRead() {
    }
}
