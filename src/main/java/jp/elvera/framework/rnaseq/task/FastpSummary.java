/*
 * Holds the before-filtering and after-filtering read statistics parsed from the report.
 */
package jp.elvera.framework.rnaseq.task;

public class FastpSummary {
    public FastpRead beforeFiltering;
    public FastpRead afterFiltering;

    public FastpSummary() {
    }
}
