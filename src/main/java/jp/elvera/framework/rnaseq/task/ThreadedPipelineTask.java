/*
 * Contract for tasks whose thread count can change between attempts.
 */
package jp.elvera.framework.rnaseq.task;

import java.util.List;

public interface ThreadedPipelineTask {
    int plannedThreadCount();

    void setThreadsForNextAttempt(int threads);

    List<String> failureDiagnostics();
}
