/*
 * Checks that the out-of-memory dialog, given the description of the failed operation, shows that
 * description and exactly one help link whose first hyperlink listener is an
 * OpenBrowserHyperlinkListener. The dialog is opened from a queued EDT task and then found among
 * all showing windows by its title. It is inspected on the EDT and disposed in a finally block,
 * whatever the assertions find.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.ProgressDialogTest.find;
import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;

class OutOfMemoryErrorDialogTest {

    /** The links of an HTML pane, in order. */
    static List<String> links(JEditorPane pane) {
        // Links are collected in document order. Each distinct href is kept once, because an
        // anchor whose text is split into several runs gives every run's element the same A
        // attribute.
        List<String> hrefs = new ArrayList<>();
        ElementIterator it = new ElementIterator(pane.getDocument());
        for (Element e = it.first(); e != null; e = it.next()) {
            Object a = e.getAttributes().getAttribute(HTML.Tag.A);
            // The instanceof check also rules out elements with no anchor, whose lookup returns
            // null.
            if (a instanceof AttributeSet && !hrefs.contains(((AttributeSet) a).getAttribute(HTML.Attribute.HREF))) {
                hrefs.add((String) ((AttributeSet) a).getAttribute(HTML.Attribute.HREF));
            }
        }
        return hrefs;
    }

    @Test
    void namesTheOperationAndLinksToHelp() throws Exception {
        // Queued with invokeLater rather than invokeAndWait, so the test thread is free to poll
        // for the window while the EDT shows it.
        SwingUtilities.invokeLater(() -> OutOfMemoryErrorDialog.showDialog(null, "Importing samples.txt"));
        // A one-element array lets the polling lambda store the dialog it finds, since a lambda
        // cannot assign a local variable.
        JDialog[] dialog = new JDialog[1];
        await(() -> {
            // Requiring isShowing and the exact title keeps a hidden or disposed dialog left by
            // another test from matching.
            dialog[0] = (JDialog) Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof JDialog && w.isShowing()
                            && "OutOfMemoryError".equals(((JDialog) w).getTitle()))
                    .findFirst().orElse(null);
            return dialog[0] != null;
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                JEditorPane message = find(dialog[0].getContentPane(), JEditorPane.class);
                // getText declares BadLocationException, which the Runnable passed to
                // invokeAndWait cannot throw; assertDoesNotThrow turns the call into a plain
                // value.
                String text = assertDoesNotThrow(() -> message.getDocument().getText(0, message.getDocument().getLength()));
                assertTrue(text.contains("Importing samples.txt"), text);
                assertEquals(List.of("https://www.platform.example/info_technical/?q=memory&ref=pl"), links(message));
                assertInstanceOf(OpenBrowserHyperlinkListener.class, message.getHyperlinkListeners()[0]);
            });
        } finally {
            // Disposed in finally, so a failed assertion does not leave a showing dialog for later
            // tests that scan Window.getWindows().
            SwingUtilities.invokeAndWait(dialog[0]::dispose);
        }
    }
}
