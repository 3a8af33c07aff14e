/*
 * Tests ProgressDialog around a SwingWorker. Constructing the dialog must not start the worker.
 * The worker's progress and "message" events must reach the bar and the label. The dialog must
 * dispose itself when the worker finishes. Pressing its button or closing the window must cancel
 * the worker and interrupt its thread. The worker blocks on a latch, so the test decides when it
 * finishes; find is also used by the other UI tests.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.Test;

class ProgressDialogTest {

    /** Reports 40 % and a message, then waits for the latch. */
    static class Worker extends SwingWorker<Void, Void> {
        /**
         * The test counts the latch down to let the worker finish normally. The interrupted flag
         * proves the thread was interrupted while blocked, not merely marked cancelled.
         */
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicBoolean interrupted = new AtomicBoolean();

        @Override
        protected Void doInBackground() {
            setProgress(40);
            // With a null old value, firePropertyChange always fires the event, whatever the new
            // value is.
            firePropertyChange("message", null, "Reading");
            try {
                release.await();
            } catch (InterruptedException e) {
                // The interrupt only sets the flag and the method then returns normally; the
                // cancelled worker's result is never read.
                interrupted.set(true);
            }
            return null;
        }
    }

    /**
     * Depth-first search in component order that returns the first component of the given type, or
     * null if there is none. A matching child is returned before its own children are searched.
     */
    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ProgressDialog open(Worker worker) throws Exception {
        ProgressDialog[] dialog = new ProgressDialog[1];
        // The dialog is built on the EDT; casting null to Frame picks the Frame-owner constructor.
        SwingUtilities.invokeAndWait(() -> dialog[0] = new ProgressDialog((Frame) null, worker));
        // Not started before the dialog opens.
        assertEquals(SwingWorker.StateValue.PENDING, worker.getState());
        // Queued so the test thread does not wait on setVisible. The dialog is returned before it
        // shows, so callers must await isShowing or the values they expect.
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        return dialog[0];
    }

    @Test
    void startsOnOpenShowsProgressAndClosesWhenDone() throws Exception {
        Worker worker = new Worker();
        ProgressDialog dialog = open(worker);
        JProgressBar bar = find(dialog.getContentPane(), JProgressBar.class);
        JLabel label = find(dialog.getContentPane(), JLabel.class);
        // The bar and label are updated by events delivered later on the EDT, so the test polls
        // instead of asserting at once.
        await(() -> bar.getValue() == 40 && "Reading".equals(label.getText()));
        assertTrue(dialog.isShowing());
        worker.release.countDown();
        // isDisplayable turns false once the dialog has been disposed, not merely hidden.
        await(() -> !dialog.isDisplayable());
        assertFalse(worker.isCancelled());
    }

    @Test
    void cancelAndClosingCancelTheWorker() throws Exception {
        Worker cancelled = new Worker();
        ProgressDialog dialog = open(cancelled);
        await(() -> dialog.isShowing() && cancelled.getProgress() == 40);
        SwingUtilities.invokeAndWait(() -> find(dialog.getContentPane(), JButton.class).doClick());
        // Both conditions are awaited: the dialog closing does not mean the worker thread has
        // already seen the interrupt.
        await(() -> !dialog.isDisplayable() && cancelled.interrupted.get());
        assertTrue(cancelled.isCancelled());

        Worker closed = new Worker();
        ProgressDialog other = open(closed);
        await(() -> other.isShowing() && closed.getProgress() == 40);
        // Sending WINDOW_CLOSING on the EDT acts like the user closing the window from its title
        // bar.
        SwingUtilities.invokeAndWait(() -> other.dispatchEvent(new WindowEvent(other, WindowEvent.WINDOW_CLOSING)));
        await(() -> !other.isDisplayable() && closed.interrupted.get());
        assertTrue(closed.isCancelled());
    }
}
