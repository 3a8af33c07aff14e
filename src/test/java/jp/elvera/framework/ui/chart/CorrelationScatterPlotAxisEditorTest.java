/*
 * Opens the axis editor's dialog from a background thread, because showDialog blocks until the
 * dialog closes. The test waits for the dialog to appear, then drives its buttons and fields on
 * the event dispatch thread, then joins the thread and checks the returned code and the edited
 * model. The code is 0 after Save through Enter and 1 after Cancel. The editor edits a copy, so
 * the model passed in stays unchanged. The second test checks that the fields reload when another
 * model is selected.
 */
package jp.elvera.framework.ui.chart;

import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static jp.elvera.framework.ui.LookupWizardTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.SignalAxisModel;

class CorrelationScatterPlotAxisEditorTest {

    /**
     * Finds the editor dialog by its title among showing dialogs; it returns null until the dialog
     * is visible, which is what the await calls poll for.
     */
    static JDialog editorDialog() {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof JDialog d && d.isShowing() && "Axis Settings".equals(d.getTitle())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Clicks the first button in the dialog with exactly this text, and throws
     * NoSuchElementException when there is none.
     */
    static void press(String text) {
        find(editorDialog(), AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow().doClick();
    }

    /** Types the text and moves the focus away, as tabbing out of the field does. */
    static void type(JTextField field, String text) {
        // The focus listeners are called directly, so the field commits its text without the
        // window having to hold real focus.
        field.setText(text);
        for (FocusListener l : field.getFocusListeners()) {
            l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST, false));
        }
    }

    @Test
    void editsScaleBoundsAndTicksThenSavesPreviewsOrCancels() throws Exception {
        SignalAxisModel original = new SignalAxisModel(new LinearAxisModel.Builder(Range.between(0f, 100f)).build(),
                new LogAxisModel.Builder(Range.between(1f, 100f)).build(), false, "score");
        CorrelationScatterPlotAxisEditor editor = new CorrelationScatterPlotAxisEditor(original);
        List<Object> previews = new CopyOnWriteArrayList<>();
        editor.addPreviewActionListener(e -> previews.add(e.getSource()));
        // The owner sits in a dialog, not a frame.
        JDialog host = new JDialog();
        JPanel owner = new JPanel();
        SwingUtilities.invokeAndWait(() -> {
            host.add(owner);
            host.setSize(200, 100);
            host.setVisible(true);
        });
        // The initial value is -2, so the value stays -2 if showDialog has not returned by the
        // time of the check.
        AtomicInteger rc = new AtomicInteger(-2);
        // showDialog blocks while its dialog is open, so it runs on its own thread while this
        // thread drives the dialog.
        Thread shower = new Thread(() -> rc.set(editor.showDialog(owner)));
        shower.start();
        await(() -> editorDialog() != null);
        SwingUtilities.invokeAndWait(() -> {
            press("Log");
            assertTrue(editor.getSelectedModel().isLog());
            press("Linear");
            assertFalse(editor.getSelectedModel().isLog());
            List<JTextField> fields = find(editor, JTextField.class); // max, min, major, minor
            assertEquals("max", fields.get(0).getText());
            assertEquals("min", fields.get(1).getText());
            // Typing 50 into the max field leads, after Save, to a model with isMaxUsed false and
            // scope 0 to 50. Typing 10 into the major field gives a major tick interval of 10.
            type(fields.get(0), "50");
            type(fields.get(2), "10");
            press("Preview");
            // Preview notifies each listener once, with the editor itself as the event source.
            assertEquals(List.of(editor), previews);
            // Clearing the minor field turns minor ticks off. postActionEvent stands in for
            // pressing Enter and closes the dialog with code 0.
            fields.get(3).setText("");
            fields.get(3).postActionEvent(); // Enter applies the field and presses Save
        });
        // The join has a timeout; if the dialog did not close, rc stays at -2 and the assertion
        // below fails.
        shower.join(5000);
        assertEquals(0, rc.get());
        SignalAxisModel edited = editor.getSelectedModel();
        assertFalse(edited.isMaxUsed());
        assertEquals(Range.between(0f, 50f), edited.getScope());
        assertTrue(edited.isMinUsed());
        assertEquals(10f, edited.getMajorTicksInterval());
        assertFalse(edited.isMinorTicksEnabled());
        assertTrue(original.isMaxUsed(), "the editor works on a copy");

        // This overload also takes a SwingConstants direction, here EAST, for placing the dialog.
        shower = new Thread(() -> rc.set(editor.showDialog(owner, javax.swing.SwingConstants.EAST)));
        shower.start();
        await(() -> editorDialog() != null);
        SwingUtilities.invokeAndWait(() -> {
            // The typed text is discarded by Cancel, so the selected model is still the same
            // object saved earlier.
            type(find(editor, JTextField.class).get(0), "max");
            press("Cancel");
        });
        shower.join(5000);
        assertEquals(1, rc.get());
        assertSame(edited, editor.getSelectedModel());
        SwingUtilities.invokeAndWait(host::dispose);
    }

    @Test
    void anotherModelShowsItsOwnValues() {
        SignalAxisModel first = new SignalAxisModel(new LinearAxisModel.Builder(Range.between(0f, 100f)).build(),
                new LogAxisModel.Builder(Range.between(1f, 100f)).build(), false, "score");
        first.setMaxUsed(false);
        first.setScope(Range.between(0f, 50f));
        CorrelationScatterPlotAxisEditor editor = new CorrelationScatterPlotAxisEditor(first);
        // The fields are filled from the model at construction, so no dialog is needed. A max that
        // is not used shows its number, 50, and setSelectedModel must reload the field to "max".
        JTextField max = find(editor, JTextField.class).get(0);
        assertEquals("50", max.getText());
        editor.setSelectedModel(new SignalAxisModel(new LinearAxisModel.Builder(Range.between(0f, 100f)).build(),
                new LogAxisModel.Builder(Range.between(1f, 100f)).build(), false, "other"));
        assertEquals("max", max.getText());
    }
}
