/*
 * Checks that ToolBarFactory's default toolbar is a StyledToolBar that marks added buttons as
 * unfocusable segments, keeps a segment position set beforehand and leaves check boxes unsegmented
 * but without painted borders. A toolbar built with the DEFAULT style adds a plain button
 * untouched, and an unknown style name is rejected.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ToolBarFactoryTest {

    @Test
    void styledToolBarMarksItsButtons() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JToolBar bar = ToolBarFactory.createToolBar();
            assertInstanceOf(StyledToolBar.class, bar);
            JButton only = new JButton("Check Selected");
            JButton first = new JButton("Clear Selection");
            // A position set before adding must survive; a button without one gets "only".
            first.putClientProperty("JButton.segmentPosition", "first");
            JCheckBox box = new JCheckBox("All");
            bar.add(only);
            bar.add(first);
            bar.add(box);
            assertEquals("segmented", only.getClientProperty("JButton.buttonType"));
            assertEquals("only", only.getClientProperty("JButton.segmentPosition"));
            assertEquals("first", first.getClientProperty("JButton.segmentPosition"));
            // The toolbar also makes each of its buttons unfocusable.
            assertFalse(only.isFocusable());
            assertNull(box.getClientProperty("JButton.buttonType"));
            // A check box is not turned into a segment, but its border painting is still switched
            // off.
            assertFalse(box.isBorderPainted());

            JButton plain = new JButton("Plain");
            ToolBarFactory.createToolBar(ToolBarFactory.DEFAULT).add(plain);
            assertNull(plain.getClientProperty("JButton.buttonType"));
            assertNull(plain.getClientProperty("JButton.segmentPosition"));
            // "rounded" is not a known style, so creation throws IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> ToolBarFactory.createToolBar("rounded"));
        });
    }
}
