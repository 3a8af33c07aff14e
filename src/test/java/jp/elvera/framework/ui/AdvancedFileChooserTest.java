/*
 * Covers the chooser's static helpers that clean and check file names, and a save dialog that
 * requires the ".txt" filter. A helper on the test thread finds the modal overwrite confirmation
 * among the open windows and answers it. Choosing Cancel there is expected to fire no action
 * event, while Replace fires APPROVE_SELECTION and keeps "report.txt" selected. A new chooser is
 * then expected to open in that folder. The second test expects existing files to keep their
 * names, even names the cleaner would change.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdvancedFileChooserTest {

    /** Waits for the modal option pane that the chooser opens and answers it with the given option. */
    static String answer(Object option) throws Exception {
        for (int i = 0; i < 250; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog
                        && dialog.getContentPane().getComponent(0) instanceof JOptionPane pane) {
                    String message = String.valueOf(pane.getMessage());
                    SwingUtilities.invokeAndWait(() -> pane.setValue(option));
                    return message;
                }
            }
            Thread.sleep(20);
        }
        // Reached only if no such dialog appeared within the polling window.
        throw new AssertionError("no confirmation shown");
    }

    @Test
    void cleansNamesAddsExtensionConfirmsOverwriteAndRemembersFolder(@TempDir Path dir) throws Exception {
        // Expected results: each of ':' and '?' becomes '-', giving "a-b-", and the reserved
        // device name "con" in "con.txt" is replaced, giving "-txt".
        assertEquals("a-b-", AdvancedFileChooser.sanitizePathComponentName("a:b?"));
        assertEquals("-txt", AdvancedFileChooser.sanitizePathComponentName("con.txt"));
        assertFalse(AdvancedFileChooser.isValidPathComponentName("LPT1.log"));
        // "console" starts with "con" but is not a reserved name, so it is valid, while "LPT1" is
        // rejected even with an extension.
        assertTrue(AdvancedFileChooser.isValidPathComponentName("console.txt"));
        Files.writeString(dir.resolve("report.txt"), "old");

        List<String> commands = new CopyOnWriteArrayList<>();
        // A one-element array, so the chooser built inside the lambda can be reached afterwards
        // from the test thread.
        AdvancedFileChooser[] chooser = new AdvancedFileChooser[1];
        SwingUtilities.invokeAndWait(() -> {
            chooser[0] = new AdvancedFileChooser();
            chooser[0].setCurrentDirectory(dir.toFile());
            chooser[0].setDialogType(JFileChooser.SAVE_DIALOG);
            chooser[0].setExtensionFilterRequiredOnSaving(new FileNameExtensionFilter("Text", "txt"));
            chooser[0].addActionListener(e -> commands.add(e.getActionCommand()));
            chooser[0].setSelectedFile(new File(dir.toFile(), "a*b"));
        });
        // setSelectedFile already cleans '*' to '-', but as this shows it adds no extension; the
        // extension is added on approval.
        assertEquals("a-b", chooser[0].getSelectedFile().getName());

        // "report" gets ".txt", which exists: Cancel keeps the chooser open, Replace approves.
        SwingUtilities.invokeLater(() -> {
            chooser[0].setSelectedFile(new File(dir.toFile(), "report"));
            chooser[0].approveSelection();
        });
        String message = answer("Cancel");
        // The confirmation text is HTML and names the file with its added extension.
        assertTrue(message.startsWith("<html><body><h2"), message);
        assertTrue(message.contains("\"report.txt\" already exists"), message);
        // An empty invokeAndWait drains events already queued, so any action event from the
        // cancelled approval would be recorded before the check.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of(), commands);

        // Approves the same selection a second time, which brings up the confirmation again.
        SwingUtilities.invokeLater(() -> chooser[0].approveSelection());
        answer("Replace");
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of(JFileChooser.APPROVE_SELECTION), commands);
        assertEquals(dir.resolve("report.txt").toFile(), chooser[0].getSelectedFile());

        // A new chooser starting in dir shows that the folder of the approved save is kept across
        // instances.
        SwingUtilities.invokeAndWait(() -> assertEquals(dir.toFile(), new AdvancedFileChooser().getCurrentDirectory()));
    }

    @Test
    void existingFilesAreSelectedUnderTheirOwnNames(@TempDir Path dir) throws Exception {
        // The colon would be replaced to '-' by the cleaner, yet the existing file is expected to
        // be selected under its own name, both singly and in an array.
        File existing = Files.writeString(dir.resolve("a:b.txt"), "x").toFile();
        SwingUtilities.invokeAndWait(() -> {
            AdvancedFileChooser chooser = new AdvancedFileChooser();
            chooser.setSelectedFile(existing);
            assertEquals(existing, chooser.getSelectedFile());
            chooser.setSelectedFiles(new File[] {existing});
            assertEquals(List.of(existing), List.of(chooser.getSelectedFiles()));
        });
    }
}
