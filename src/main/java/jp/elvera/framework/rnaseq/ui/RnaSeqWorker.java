package jp.elvera.framework.rnaseq.ui;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.framework.rnaseq.task.PublishListener;
import jp.elvera.framework.rnaseq.task.PublishableTask;

/**
 * This class represents the worker to run the next publishable task taken from the task queue.
 */
public abstract class RnaSeqWorker extends SwingWorker<Map<String, Deque<PublishableTask>>, Object> {

  private static final Logger logger = Logger.getLogger(RnaSeqWorker.class.getName());

  protected final Deque<PublishableTask> deque;
  protected final PublishableTask currentTask;
  private final PublishListener publishListener;

  /**
   * Constructs an instance of the worker.
   *
   * @param deque the task queue to run.
   */
  public RnaSeqWorker(Deque<PublishableTask> deque) {
    // Logged before poll, so the count includes the task about to run.
    logger.info(String.format("Remaining task count is %s.", deque.size()));
    this.deque = deque;
    // publish is protected; this listener lets the task push chunks that SwingWorker hands to
    // process on the event dispatch thread.
    publishListener = messages -> publish(messages);
    // The task leaves the deque here, at construction, even if the worker is never executed.
    currentTask = deque.poll();
    if (currentTask == null) {
      return;
    }
    // onStart runs inside this constructor, before any subclass field initializers, and only when
    // a task was taken.
    onStart();
  }

  @Override
  protected Map<String, Deque<PublishableTask>> doInBackground() throws Exception {
    // With an empty deque, the result is null and done() calls onSuccess(null).
    if (currentTask == null) {
      return null;
    }
    try {
      currentTask.addPublishListener(publishListener);
      // A non-Map result fails on this cast and reaches onError through ExecutionException.
      return (Map<String, Deque<PublishableTask>>) currentTask.call();
    } finally {
      // The listener is removed in finally, even when the task throws.
      currentTask.removePublishListener(publishListener);
    }
  }

  @Override
  protected final void done() {
    try {
      onSuccess(get());
    } catch (CancellationException | InterruptedException e) {
      onCancel();
    } catch (ExecutionException e) {
      Throwable cause = e.getCause();
      // The cause, not the ExecutionException wrapper, is logged and passed on.
      logger.log(Level.SEVERE, "Failed to run.", cause);
      onError(cause);
    }
  }

  /**
   * Called when a task has been taken from the queue and is about to run.
   */
  protected abstract void onStart();

  /**
   * Called when the task has finished successfully.
   */
  protected abstract void onSuccess(Map<String, Deque<PublishableTask>> map);

  /**
   * Called when the task has been cancelled or interrupted.
   */
  protected abstract void onCancel();

  /**
   * Called when the task has failed.
   */
  protected abstract void onError(Throwable cause);
}
