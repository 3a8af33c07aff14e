/*
 * Exercises the framework's text components on the EDT. Placeholder painting is detected by
 * rendering a field off screen and looking for the placeholder colour. The numeric documents are
 * fed pieces of text through a JTextField, and the test checks which pieces they keep. The last
 * test covers YappyTextField's text property events and how ErrorMessageArea wraps and refuses
 * editing.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class PlaceholderTextFieldTest {

    /** Whether a pure red pixel is painted: the test's placeholder colour. */
    static boolean paintsRed(JTextComponent c) {
        // The component is never laid out in a window, so it is sized here; without a size paint
        // draws nothing. A 200 by 40 size matches the image, so every painted pixel is scanned.
        c.setSize(200, 40);
        BufferedImage image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        c.paint(g);
        g.dispose();
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 200; x++) {
                // getRGB puts opaque alpha in the top byte, so only the low 24 bits are compared
                // with pure red. One exact red pixel anywhere is enough.
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types each piece into a field with the document; rejected pieces are dropped. */
    static String type(Document document, String... pieces) {
        JTextField field = new JTextField();
        field.setDocument(document);
        for (String piece : pieces) {
            // replaceSelection inserts at the caret the way typing does. A piece the document
            // refuses leaves the text unchanged, which is how rejected pieces drop out.
            field.replaceSelection(piece);
        }
        return field.getText();
    }

    @Test
    void placeholdersShowWhileEmpty() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            PlaceholderTextField field = new PlaceholderTextField("Search");
            field.setPlaceholderColor(Color.RED);
            assertTrue(paintsRed(field));
            field.setText("abc");
            assertFalse(paintsRed(field));

            PlaceholderTextArea area = new PlaceholderTextArea("Comment");
            area.setPlaceholderColor(Color.RED);
            assertTrue(paintsRed(area));
            area.setText("abc");
            assertFalse(paintsRed(area));
        });
    }

    @Test
    void documentsAcceptOnlyTheirNumbers() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            IntegerDocument integer = new IntegerDocument();
            // Trace: "-" is kept, "1" gives "-1", "x" is refused, "2" gives "-12". "3000000000"
            // would make "-123000000000", which is outside int range, so it is refused.
            assertEquals("-12", type(integer, "-", "1", "x", "2", "3000000000"));
            assertEquals(-12, integer.getValue());
            // A negative long is typed from its "-", and its digits can be typed over.
            assertEquals("-12345678901", type(new LongDocument(), "-", "12345678901", "a", ".5"));
            JTextField negative = new JTextField();
            negative.setDocument(new LongDocument());
            negative.setText("-5");
            // The selection covers only the "5" after the sign, so the replacement gives "-7".
            negative.select(1, 2);
            negative.replaceSelection("7");
            assertEquals("-7", negative.getText());
            // On the way to a float, "-", "0." and an open exponent are kept.
            assertEquals("-0.25", type(new FloatDocument(), "-", "0", ".", "2", "x", "5", "."));
            assertEquals("1.0E-4", type(new FloatDocument(), "1.0E-", "4"));
            JTextField threshold = new JTextField();
            threshold.setDocument(new FloatDocument());
            threshold.setText("0.5");
            // setText swaps the whole content. The test expects a refused replacement not to bring
            // back "0.5", so the field ends empty.
            threshold.setText("abc");
            assertEquals("", threshold.getText());
        });
    }

    @Test
    void yappyFieldFiresTextAndErrorAreaWraps() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<PropertyChangeEvent> events = new ArrayList<>();
            YappyTextField field = new YappyTextField();
            // The listener is registered for TEXT_PROPERTY only, so the single event counted must
            // be the text change, from "" to "abc".
            field.addPropertyChangeListener(YappyTextField.TEXT_PROPERTY, events::add);
            field.setText("abc");
            assertEquals(1, events.size());
            assertEquals("", events.get(0).getOldValue());
            assertEquals("abc", events.get(0).getNewValue());

            ErrorMessageArea area = new ErrorMessageArea();
            area.setText("An error message long enough to need more than one line in a narrow area.");
            // The 100-pixel width forces the message to wrap. The large height keeps the preferred
            // height free of any limit, so more than two line heights means the text took at least
            // three lines.
            area.setSize(100, Short.MAX_VALUE);
            assertFalse(area.isEditable());
            assertTrue(area.getPreferredSize().height > 2 * area.getFontMetrics(area.getFont()).getHeight());
        });
    }
}
