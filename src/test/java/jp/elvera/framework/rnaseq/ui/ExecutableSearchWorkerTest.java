/*
 * Runs ExecutableSearchWorker searches for fastp, hisat2 and python3 in a shown frame, each
 * started the way the Find button starts it and awaited through that button's enabled state.
 * Objects are built only through public constructors via a public lookup, so the test also fails
 * if those classes or constructors stop being public. A FindButtonUpdater listens to the first
 * field's document, and after the searches the button must read "Undo". The python3 search is
 * given the chosen hisat2 path as its hint, and its choice is confirmed in a dialog.
 */
package jp.elvera.framework.rnaseq.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jp.elvera.framework.ui.YappyTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExecutableSearchWorkerTest {
    private JFrame frame;

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** Starts a search as the Find button does and waits until its result is applied. */
    private static void search(ExecutableSearchWorker worker) throws Exception {
        // Disabling first gives the loop below its signal: the worker is expected to enable the
        // button again when done.
        worker.findButton.setEnabled(false);
        worker.execute();
        // Polls for up to about four seconds.
        for (int i = 0; i < 200 && !worker.findButton.isEnabled(); i++) Thread.sleep(20);
        // An empty task on the event thread runs only after anything the worker already queued
        // there, so the field is up to date afterwards.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Creates the object as a host outside this package does, through a public constructor of a public class. */
    private static <T> T create(Class<T> type, Object... args) throws Throwable {
        // Takes the first public constructor, so each class created here needs exactly the one
        // being called; publicLookup only reaches public members.
        return type.cast(MethodHandles.publicLookup().unreflectConstructor(type.getConstructors()[0]).invokeWithArguments(args));
    }

    @Test
    void findsFastpAndHisat2OnThePathAndPython3ForHisat2Inspect() throws Throwable {
        YappyTextField[] fields = new YappyTextField[3];
        JButton find = new JButton("Find");
        JLabel status = new JLabel();
        JPanel panel = new JPanel();
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            for (int i = 0; i < 3; i++) panel.add(fields[i] = new YappyTextField());
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
        String[] recorded = {""};
        fields[0].getDocument().addDocumentListener(create(FindButtonUpdater.class, recorded, find, fields[0], status));

        // An empty hint for the fastp and hisat2 searches.
        Supplier<String> noHint = () -> "";
        search(create(ExecutableSearchWorker.class, "fastp", "", find, status, fields[0], "", false, noHint, panel, false));
        search(create(ExecutableSearchWorker.class, "hisat2", "", find, status, fields[1], "", false, noHint, panel, false));
        assertTrue(fields[0].getText().endsWith("/fastp") && Files.isExecutable(Path.of(fields[0].getText())), fields[0].getText());
        assertTrue(fields[1].getText().endsWith("/hisat2") && Files.isExecutable(Path.of(fields[1].getText())), fields[1].getText());
        // Filling the first field is expected to make the listener relabel the Find button "Undo".
        assertEquals("Undo", find.getText());

        // Python 3 is checked against the hisat2-inspect beside the chosen hisat2, and the user confirms the choice.
        String hisat2 = fields[1].getText();
        // The watcher starts before the search, whose dialog asks the user to choose.
        CompletableFuture<String> dialog = DialogAnswer.click("OK");
        Supplier<String> hint = () -> hisat2;
        search(create(ExecutableSearchWorker.class, "python3", hisat2, find, status, fields[2], "", true, hint, panel, false));
        assertEquals("Choose the executable:", dialog.get(10, TimeUnit.SECONDS));
        // The field fills only after the dialog is answered, so it is polled for about four
        // seconds.
        for (int i = 0; i < 200 && fields[2].getText().isEmpty(); i++) Thread.sleep(20);
        // The expected python3 sits in the same directory as the hisat2 found earlier.
        assertEquals(Path.of(hisat2).resolveSibling("python3").toString(), fields[2].getText());
    }
}
