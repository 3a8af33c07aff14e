/*
 * Drives the path verifiers, transfer handlers and file filters for executables, readable files
 * and directories against real files in a temporary directory and a fixed fastp path, reading
 * refusal messages from the pop-up through DialogAnswer. The field sits in a real shown frame, so
 * the test needs a display, and the frame is disposed after each test. It ends by running the
 * choose action, finding its chooser dialog among the open windows, approving a file and checking
 * that the path lands in the field.
 */
package jp.elvera.framework.rnaseq.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.InputVerifier;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.elvera.framework.ui.YappyTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecutableFileInputVerifierTest {
    @TempDir
    Path dir;
    /**
     * Created on the event thread inside the test and disposed there after it.
     */
    private JFrame frame;

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** Types the path into the field and returns the refusal message, or null if accepted. */
    private static String type(YappyTextField field, InputVerifier verifier, String path) throws Exception {
        // Replaces the whole text through the document, so verification sees exactly the new path.
        field.getDocument().remove(0, field.getDocument().getLength());
        field.getDocument().insertString(0, path, null);
        return leave(field, verifier);
    }

    /** Tries to leave the field as it is and returns the refusal message, or null if accepted. */
    private static String leave(YappyTextField field, InputVerifier verifier) throws Exception {
        // The watcher starts before verify, since a refusal shows a modal pane that blocks until
        // answered.
        CompletableFuture<String> dialog = DialogAnswer.click("OK");
        if (verifier.verify(field)) {
            // Accepted, so no pane appears and the watcher is stopped by cancelling its future.
            dialog.cancel(false);
            return null;
        }
        // Line breaks in the message become spaces, so it compares as a single line.
        return dialog.get(10, TimeUnit.SECONDS).replace('\n', ' ');
    }

    @Test
    void pathFieldsAcceptGoodPathsAndRefuseOthersWithAMessage() throws Exception {
        YappyTextField field = new YappyTextField();
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            frame.add(field);
            frame.pack();
            frame.setVisible(true);
        });
        Path reads = Files.writeString(dir.resolve("r1.fq.gz"), "x");
        Path text = Files.writeString(dir.resolve("notes.txt"), "x");

        InputVerifier executable = new ExecutableFileInputVerifier(field, "fastp");
        assertNull(type(field, executable, "/usr/bin/fastp"));
        // An existing file that is not fastp gets the not-found message, while a path that does
        // not exist gets the invalid-path message.
        assertEquals("Not found fastp executable in the path.", type(field, executable, reads.toString()));
        assertEquals("The path is not valid or does not exist.", type(field, executable, dir.resolve("none").toString()));
        // A refused path is refused again when the user tries to leave without editing it.
        assertEquals("The path is not valid or does not exist.", leave(field, executable));

        // Takes a label and the accepted suffixes; notes.txt matches neither suffix.
        InputVerifier readable = new ReadableFileInputVerifier(field, "FASTQ file", ".fq.gz", ".fastq.gz");
        assertNull(type(field, readable, reads.toString()));
        assertEquals("Not found FASTQ file in the path.", type(field, readable, text.toString()));
        assertEquals("Not found FASTQ file in the path.", leave(field, readable));

        InputVerifier directory = new ReadableAndWritableDirectoryInputVerifier(field);
        // The temporary directory is readable and writable, so it passes; a regular file does not.
        assertNull(type(field, directory, dir.toString()));
        assertEquals("Not found directory in the path.", type(field, directory, reads.toString()));
        assertEquals("Not found directory in the path.", leave(field, directory));

        // Each transfer handler and file filter is expected to accept the same kind of file as its
        // matching verifier and reject the others.
        assertTrue(new ExecutableFileTransferHandler(field).accept(new File("/usr/bin/fastp")));
        assertFalse(new ExecutableFileTransferHandler(field).accept(reads.toFile()));
        assertTrue(new ReadableFileTransferHandler(field, ".fq.gz").accept(reads.toFile()));
        assertFalse(new ReadableFileTransferHandler(field, ".fq.gz").accept(text.toFile()));
        assertTrue(new ReadableAndWritableDirectoryTransferHandler(field).accept(dir.toFile()));
        assertFalse(new ReadableAndWritableDirectoryTransferHandler(field).accept(reads.toFile()));
        assertTrue(new ExecutableFileFileFilter("fastp").accept(new File("/usr/bin/fastp")));
        assertFalse(new ExecutableFileFileFilter("fastp").accept(reads.toFile()));
        assertTrue(new ReadableFileFileFilter("FASTQ", ".fq.gz").accept(reads.toFile()));
        assertFalse(new ReadableFileFileFilter("FASTQ", ".fq.gz").accept(text.toFile()));

        // "Choose..." opens the file chooser; the chosen file's path goes into the field.
        ChooseFileAction choose = new ChooseFileAction(field, new ReadableFileFileFilter("FASTQ", ".fq.gz"));
        // invokeLater rather than invokeAndWait, because the modal chooser would block that call
        // until closed.
        SwingUtilities.invokeLater(() -> choose.actionPerformed(null));
        JFileChooser chooser = null;
        // Polls for up to about five seconds for a showing dialog whose first content component is
        // a JFileChooser.
        for (int i = 0; i < 250 && chooser == null; i++) {
            Thread.sleep(20);
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog && dialog.getContentPane().getComponent(0) instanceof JFileChooser found) chooser = found;
            }
        }
        // Copied into an effectively final local so the lambda below can use it.
        JFileChooser shown = chooser;
        // Approving on the event thread closes the modal chooser and lets the action put the
        // chosen path into the field.
        SwingUtilities.invokeAndWait(() -> {
            shown.setSelectedFile(reads.toFile());
            shown.approveSelection();
        });
        // Read on the event thread, after the action's update to the field has run.
        SwingUtilities.invokeAndWait(() -> assertEquals(reads.toString(), field.getText()));
    }
}
