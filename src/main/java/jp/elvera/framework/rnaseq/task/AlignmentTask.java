/*
 * Abstract alignment task base that only forwards the sample name upward.
 */
package jp.elvera.framework.rnaseq.task;

public abstract class AlignmentTask extends SampleTask {

    public AlignmentTask(final String sampleName) {
        super(sampleName);
    }
}
