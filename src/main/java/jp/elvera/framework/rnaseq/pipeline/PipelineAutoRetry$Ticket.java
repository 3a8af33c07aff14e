/*
 * Holds one pending retry decision, together with its deadline and whether its delay has started.
 */
package jp.elvera.framework.rnaseq.pipeline;

public final class PipelineAutoRetry$Ticket {
        final PipelineAutoRetry$Decision decision;
        long deadlineNanos;
        boolean armed;
        PipelineAutoRetry$Ticket(PipelineAutoRetry$Decision decision) {
            this.decision = decision;
        }
    }
