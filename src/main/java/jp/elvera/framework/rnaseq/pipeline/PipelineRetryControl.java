/*
 * Wraps one PipelineAutoRetry and tags every Decision and Ticket it returns with this instance. A
 * decision or ticket from another control is therefore refused before it reaches this retry state.
 * Keys are reduced to key.id() before delegation.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

/** Owner-checked wrapper around {@link PipelineAutoRetry} decisions and tickets. */
public final class PipelineRetryControl {
  private final PipelineAutoRetry retry;

  public PipelineRetryControl() {
    retry = new PipelineAutoRetry();
  }

  public PipelineRetryControl(final LongSupplier clock) {
    retry = new PipelineAutoRetry(clock);
  }

  public int started(final Key key) throws PipelineAutoRetry.LimitReached {
    return retry.started(key.id());
  }

  public Decision failure(
      final Key key, final Throwable exception, final List<Object> memoryValues) {
    return new Decision(this, retry.failure(key.id(), exception, memoryValues));
  }

  public Decision reduced(final Key key, final int largerMiB, final int smallerMiB) {
    return new Decision(this, retry.reduced(key.id(), largerMiB, smallerMiB));
  }

  /**
   * Returns null for a null or foreign decision, and when the wrapped retry grants no ticket.
   */
  public Ticket request(final Decision decision) {
    if (decision == null || decision.owner != this) {
      return null;
    }
    final var retryTicket = retry.request(decision.decision);
    return retryTicket == null ? null : new Ticket(this, retryTicket);
  }

  /**
   * arm, pending and claim answer false for a null or foreign ticket without consulting the
   * wrapped retry.
   */
  public boolean arm(final Ticket ticket) {
    return ticket != null && ticket.owner == this && retry.arm(ticket.ticket);
  }

  public boolean pending(final Ticket ticket) {
    return ticket != null && ticket.owner == this && retry.pending(ticket.ticket);
  }

  public boolean hasPending() {
    return retry.hasPending();
  }

  /**
   * Unlike the boolean methods, this throws for a null or foreign ticket, since no time value can
   * be returned for it.
   */
  public long remainingMillis(final Ticket ticket) {
    if (ticket == null || ticket.owner != this) {
      throw new IllegalArgumentException("Foreign retry ticket");
    }
    return retry.remainingMillis(ticket.ticket);
  }

  public boolean claim(final Ticket ticket) {
    return ticket != null && ticket.owner == this && retry.claim(ticket.ticket);
  }

  public boolean cancel() {
    return retry.cancel();
  }

  public Map<String, Integer> snapshot() {
    return retry.snapshot();
  }

  /**
   * The owner field is what request checks. The constructor is package-private, so callers outside
   * the package cannot forge one.
   */
  public static final class Decision {
    final PipelineRetryControl owner;
    final PipelineAutoRetry.Decision decision;

    Decision(
        final PipelineRetryControl owner,
        final PipelineAutoRetry.Decision decision) {
      this.owner = owner;
      this.decision = decision;
    }

    public boolean allowed() {
      return decision.allowed();
    }

    public boolean limitReached() {
      return decision.limitReached();
    }

    public boolean reduction() {
      return decision.reduction();
    }

    public String classification() {
      return decision.classification().kind();
    }

    public boolean retryable() {
      return decision.classification().retryable();
    }

    public Map<String, Object> details() {
      return decision.details();
    }
  }

  /**
   * Has no public accessors; it can only be passed back to the control that issued it.
   */
  public static final class Ticket {
    final PipelineRetryControl owner;
    final PipelineAutoRetry.Ticket ticket;

    Ticket(
        final PipelineRetryControl owner,
        final PipelineAutoRetry.Ticket ticket) {
      this.owner = owner;
      this.ticket = ticket;
    }
  }
}
