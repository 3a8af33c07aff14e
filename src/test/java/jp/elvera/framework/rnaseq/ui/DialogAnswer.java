/*
 * Watches for a showing modal option pane from a background daemon thread and answers it as a user
 * would. The returned future completes with the pane's message once a dialog holding both a
 * JOptionPane and a button with the given text is found, or with null after about ten seconds or
 * on interrupt. The click is queued on the event dispatch thread, where Swing components are meant
 * to be driven.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Answers the next modal option pane as a user would: gives its message, then clicks a button. */
final class DialogAnswer {
    private DialogAnswer() {}

    static CompletableFuture<String> click(String button) {
        CompletableFuture<String> message = new CompletableFuture<>();
        Thread watcher = new Thread(() -> {
            try {
                // 500 rounds of 20 ms bound the wait to about ten seconds; cancelling the future
                // also marks it done and ends the loop.
                for (int i = 0; i < 500 && !message.isDone(); i++) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog dialog && dialog.isShowing()) {
                            JOptionPane pane = find(dialog, JOptionPane.class, null);
                            AbstractButton target = find(dialog, AbstractButton.class, button);
                            if (pane != null && target != null) {
                                // The first completion wins, so a later match cannot change the
                                // message already given.
                                message.complete(String.valueOf(pane.getMessage()));
                                SwingUtilities.invokeLater(target::doClick);
                            }
                        }
                    }
                    Thread.sleep(20);
                }
                // Gives null when nothing matched; if a message was already set this completion
                // has no effect.
                message.complete(null);
            } catch (InterruptedException e) {
                message.complete(null);
            }
        });
        // Daemon, so a watcher still polling cannot keep the JVM alive once the tests end.
        watcher.setDaemon(true);
        watcher.start();
        return message;
    }

    /**
     * Depth-first search of the component tree; the first match in child order is returned, or
     * null if none.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            // With text given, the cast to AbstractButton requires type to be a button class; with
            // null text any component of the type matches.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container inner) {
                T found = find(inner, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
