/*
 * Top-level Gson target for the JSON report; only its summary is mapped.
 */
package jp.elvera.framework.rnaseq.task;

public class FastpReport {
    public FastpSummary summary;

    public FastpReport() {
    }
}
