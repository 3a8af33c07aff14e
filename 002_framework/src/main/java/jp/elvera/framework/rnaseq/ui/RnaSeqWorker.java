/*
 * Takes one task off a shared deque per worker and runs it: the constructor polls the next task,
 * doInBackground calls it on a worker thread while relaying its published maps to SwingWorker's
 * publish, and done sends the outcome to onSuccess, onCancel or onError on the event dispatch
 * thread. When the deque is empty no task is held, onStart is skipped, and running the worker ends
 * in onSuccess with a null result.
 */
package jp.elvera.framework.rnaseq.ui;

import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.framework.rnaseq.task.PublishListener;
import jp.elvera.framework.rnaseq.task.PublishableTask;

public abstract class RnaSeqWorker extends SwingWorker<Map<String, List<Object>>, Map<String, Object>> {
    private static final Logger logger = Logger.getLogger(RnaSeqWorker.class.getName());
    @SuppressWarnings("rawtypes")
    protected final Deque deque;
    protected final PublishableTask currentTask;
    private final PublishListener publishListener;
    @SuppressWarnings("unchecked")
    public RnaSeqWorker(@SuppressWarnings("rawtypes") Deque deque)
    {
        logger.info(String.format("Remaining task count is %s.", deque.size()));
        this.deque = deque;

        publishListener = this::publish;

        currentTask = (PublishableTask) deque.poll();
        if (currentTask == null) return;

        // onStart runs inside this superclass constructor, before subclass field initializers and
        // constructor bodies.
        onStart();
    }
    
    @Override
    protected Map<String, List<Object>> doInBackground() throws Exception {
        if (currentTask == null) return null;
        try {
            currentTask.addPublishListener(publishListener);
            return (Map<String, List<Object>>) currentTask.call();
        } finally {
            // Removed in finally so the task stops forwarding to this worker whether call returns
            // or throws.
            currentTask.removePublishListener(publishListener);
        }
    }
    
    @Override
    protected final void done() {
        try {
            onSuccess(this.get());
        } catch (CancellationException | InterruptedException ex) {
            onCancel();
        } catch (ExecutionException ex) { // 異常時もここ
            // The cause is what call threw; it, not the ExecutionException wrapper, is logged and
            // passed on.
            Throwable cause = ex.getCause();
            logger.log(Level.SEVERE, "Failed to run.", cause);
            
            onError(cause);
        }
    }
    
    abstract protected void onStart();
    abstract protected void onSuccess(Map<String, List<Object>> result);
    abstract protected void onCancel();
    abstract protected void onError(Throwable error);
}
