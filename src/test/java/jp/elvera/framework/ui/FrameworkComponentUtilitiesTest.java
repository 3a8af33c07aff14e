/*
 * Tests FrameworkComponentUtilities: installing UI defaults into UIManager, overriding a colour
 * from the global config file, the glass-pane mouse interceptor, closing a dialog with Escape,
 * HTML panes with browser hyperlink listeners, and opening files. reinstall resets a private
 * static flag by reflection so that installDefaults can be run again within one JVM. The defaults
 * test runs it twice, before and after writing a config file, and deletes that file in a finally
 * block so the next run finds none. Swing work runs on the event dispatch thread through
 * invokeAndWait, which hands any assertion failure back to the test thread.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.OutOfMemoryErrorDialogTest.links;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.io.IOUtils;

class FrameworkComponentUtilitiesTest {

    /** Runs installDefaults again, as on a fresh start. */
    static void reinstall() throws Exception {
        // getDeclaredField also reaches private fields, and the name must match the declared field
        // exactly or NoSuchFieldException ends the test; set(null, ...) works because the field is
        // static.
        Field installed = FrameworkComponentUtilities.class.getDeclaredField("defaultsInstalled");
        installed.setAccessible(true);
        installed.set(null, false);
        FrameworkComponentUtilities.installDefaults();
    }

    @Test
    void installsEveryKeyWithColorsFromTheConfigFile() throws Exception {
        File config = new File(IOUtils.FILE_GLOBAL_CONFIG);
        // The test is skipped rather than failed when a real config file exists, because it
        // expects the built-in colours and later writes and then deletes that same file.
        assumeFalse(config.exists(), "a real configuration file is present");
        reinstall();
        // getFields returns only public fields; the prefix and static checks pick out the key
        // constants, and every such key must have a non-null UIManager value after installation.
        for (Field f : FrameworkComponentUtilities.class.getFields()) {
            if (f.getName().startsWith("KEY_") && Modifier.isStatic(f.getModifiers())) {
                Object value = UIManager.get(f.get(null));
                assertNotNull(value, f.getName());
                if (f.getName().endsWith("_ICON")) {
                    // A load status of COMPLETE shows that the icon's image actually loaded, not
                    // just that an ImageIcon object exists.
                    assertEquals(MediaTracker.COMPLETE, ((ImageIcon) value).getImageLoadStatus(), f.getName());
                } else if (f.getName().endsWith("_CURSOR")) {
                    assertInstanceOf(Cursor.class, value);
                }
            }
        }
        // With no config file, the lower colour-bar colour is the built-in (140, 145, 230).
        assertEquals(new Color(140, 145, 230), UIManager.getColor(FrameworkComponentUtilities.KEY_COLOR_BAR_LOWER_COLOR));

        // The file overrides only the lower colour, with alpha 4, so the upper colour can be
        // checked for keeping its built-in value.
        Files.writeString(config.toPath(), "<config><color-bar><lower-color red=\"1\" green=\"2\" blue=\"3\" alpha=\"4\"/>"
                + "</color-bar></config>");
        try {
            reinstall();
        } finally {
            // Deleted in finally, so a failing reinstall still leaves no file behind for the
            // assumption above on the next run.
            Files.delete(config.toPath());
        }
        assertEquals(new Color(1, 2, 3, 4), UIManager.getColor(FrameworkComponentUtilities.KEY_COLOR_BAR_LOWER_COLOR));
        // The upper colour is absent from the file and so keeps its built-in (240, 130, 115).
        assertEquals(new Color(240, 130, 115), UIManager.getColor(FrameworkComponentUtilities.KEY_COLOR_BAR_UPPER_COLOR));
    }

    @Test
    void interceptsTheMouseAndClosesWithEscape() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            JLabel label = new JLabel("content");
            frame.add(label);
            frame.pack();
            frame.setVisible(true);
            Component glass = frame.getGlassPane();
            // The cursor is saved so that assertSame can check hideMouseInterceptor restores the
            // very same Cursor object.
            Cursor before = glass.getCursor();
            try {
                // Given a child component, the interceptor acts on the glass pane of the frame
                // holding it: it shows the pane with a wait cursor and a GlassPaneMouseBlocker as
                // its first mouse listener, and hiding removes that listener again.
                FrameworkComponentUtilities.showMouseInterceptor(label);
                assertTrue(glass.isVisible());
                assertEquals(Cursor.WAIT_CURSOR, glass.getCursor().getType());
                assertInstanceOf(GlassPaneMouseBlocker.class, glass.getMouseListeners()[0]);
                FrameworkComponentUtilities.hideMouseInterceptor();
                assertFalse(glass.isVisible());
                assertSame(before, glass.getCursor());
                assertEquals(0, glass.getMouseListeners().length);
            } finally {
                frame.dispose();
            }

            JDialog dialog = new JDialog();
            dialog.add(new JLabel("dialog"));
            dialog.pack();
            dialog.setVisible(true);
            FrameworkComponentUtilities.makeClosableWithEscapeKey(dialog);
            // processKeyBindings runs the key bindings directly, with no focus or real key
            // dispatch; the event is a key release, so the test expects the Escape binding to fire
            // on release.
            SwingUtilities.processKeyBindings(new KeyEvent(dialog.getContentPane(), KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            // Not displayable means the dialog was disposed, not merely hidden.
            assertFalse(dialog.isDisplayable());
        });
    }

    @Test
    void htmlPanesLinkThroughTheDesktop() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JEditorPane message = FrameworkComponentUtilities.createHtmlMessage("See <a href=\"https://help.example/a\">help</a>.");
            // links, borrowed from OutOfMemoryErrorDialogTest, returns the hrefs found in the
            // pane's HTML.
            assertEquals(List.of("https://help.example/a"), links(message));
            assertInstanceOf(OpenBrowserHyperlinkListener.class, message.getHyperlinkListeners()[0]);
            assertFalse(message.isEditable());
            assertEquals(List.of(FrameworkComponentUtilities.ONLINE_TRAINING_URL),
                    links(FrameworkComponentUtilities.createTrainingLinkPane()));
            JEditorPane tutorial = FrameworkComponentUtilities.createOpenTutorialLink("https://help.example/t?x=1");
            // The expected href is the given address with "&ref=pl" added after its existing
            // query.
            assertEquals(List.of("https://help.example/t?x=1&ref=pl"), links(tutorial));
            assertInstanceOf(OpenBrowserHyperlinkListener.class, tutorial.getHyperlinkListeners()[0]);
        });
    }

    @Test
    void openChecksTheFileBeforeTheDesktop(@TempDir Path dir) throws Exception {
        File missing = dir.resolve("missing.txt").toFile();
        // A missing file is refused with IllegalArgumentException whether or not a desktop is
        // supported, so that check runs before any desktop call.
        assertThrows(IllegalArgumentException.class, () -> FrameworkComponentUtilities.open(missing));
        // The second case is checked only where no desktop exists, so the test never launches a
        // real application.
        if (!Desktop.isDesktopSupported()) {
            // Without a desktop the opener's refusal reaches the caller unchanged.
            File file = Files.writeString(dir.resolve("a.txt"), "a").toFile();
            assertThrows(UnsupportedOperationException.class, () -> FrameworkComponentUtilities.open(file));
        }
    }
}
