/*
 * Drives the advanced filter dialog the way a host would. It is shown modally from a queued task,
 * changed through its combo box models and buttons found by their text, and closed with Filter or
 * Cancel. A counter incremented after setVisible returns tells the test thread when the modal
 * dialog has closed. The checks cover which columns and values are offered, how new filters join
 * earlier ones, and what remove, clear and cancel do. A last test checks that value choices follow
 * a column moved in the view.
 */
package jp.elvera.framework.ui.sample;

import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.sample.AdvancedFilterDialog.Operator;

class AdvancedFilterDialogTest {

    /** Buttons with the text, in tree order, under the first panel titled {@code title} (or anywhere). */
    static List<AbstractButton> buttons(Container c, String text, String title, boolean inTitled) {
        // Depth-first over the component tree, so matches come back in tree order. Buttons match
        // only on exact text.
        List<AbstractButton> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            // A child qualifies when an ancestor already qualified, when no title was asked for,
            // or when it has a TitledBorder with that title. The flag then passes to all its
            // descendants.
            boolean here = inTitled || title == null || child instanceof JComponent j
                    && j.getBorder() instanceof TitledBorder b && title.equals(b.getTitle());
            if (here && child instanceof AbstractButton b && text.equals(b.getText())) {
                found.add(b);
            }
            if (child instanceof Container cc) {
                found.addAll(buttons(cc, text, title, here));
            }
        }
        return found;
    }

    /** Shows the modal dialog as a host does and counts its returns. */
    static void show(AdvancedFilterDialog dialog, AtomicInteger returns) throws Exception {
        SwingUtilities.invokeLater(() -> {
            // On a modal dialog setVisible blocks inside this event-thread task until the dialog
            // is hidden, so the count rises only after it closes; invokeLater keeps the test
            // thread free meanwhile.
            dialog.setVisible(true);
            returns.incrementAndGet();
        });
        await(dialog::isShowing);
    }

    static void add(AdvancedFilterDialog dialog, String column, Operator operator, Object value) {
        // Matches on toString; if several entries match, the last one stays selected.
        for (int i = 0; i < dialog.columnComboBoxModel.getSize(); i++) {
            if (column.equals(dialog.columnComboBoxModel.getElementAt(i).toString())) {
                dialog.columnComboBoxModel.setSelectedItem(dialog.columnComboBoxModel.getElementAt(i));
            }
        }
        // The column is chosen before the value, since the value choices depend on the selected
        // column.
        dialog.operatorComboBoxModel.setSelectedItem(operator);
        dialog.columnValueComboBoxModel.setSelectedItem(value);
        // The search starts with inTitled set, so any Add button in the dialog matches, and the
        // first one is clicked.
        buttons(dialog, "Add", null, true).getFirst().doClick();
    }

    @Test
    void addsRemovesClearsAndReturnsFilters() throws Exception {
        DefaultTableModel rows = new DefaultTableModel(new Object[][]{{"s1", "liver"}, {"s2", "brain"},
                {"s3", "liver"}}, new Object[]{"Name", "Tissue"});
        // Two earlier filters on columns no longer offered: both are kept, not merged into one.
        Map<String, Map<Object, Operator>> initial = Map.of("Gone", Map.of("x", Operator.EQUAL),
                "Dropped", Map.of("y", Operator.NOT_EQUAL));
        AdvancedFilterDialog[] holder = new AdvancedFilterDialog[1];
        SwingUtilities.invokeAndWait(() -> holder[0] = new AdvancedFilterDialog(null, new JTable(rows), initial,
                List.of(new SelectableColumnModel("name", "Name", true),
                        new SelectableColumnModel("tissue", "Tissue", true),
                        new SelectableColumnModel("files", "Files", true)),
                new String[]{"Series A", "Series B"}));
        AdvancedFilterDialog dialog = holder[0];
        AtomicInteger returns = new AtomicInteger();
        try {
            show(dialog, returns);
            SwingUtilities.invokeAndWait(() -> {
                // Files is not offered; the series pseudo-column comes first.
                assertEquals(3, dialog.columnComboBoxModel.getSize());
                assertEquals("Series Name", dialog.columnComboBoxModel.getElementAt(0).toString());
                add(dialog, "Tissue", Operator.NOT_EQUAL, "liver");
                // The value choices are the column's distinct sorted values.
                assertEquals(2, dialog.columnValueComboBoxModel.getSize());
                assertEquals("brain", dialog.columnValueComboBoxModel.getElementAt(0));
                add(dialog, "Tissue", Operator.EQUAL, "brain");
                add(dialog, "Series Name", Operator.EQUAL, "Series B");
                // Only Remove buttons inside the panel titled Tissue are searched. The expected
                // map below keeps the liver filter and has lost the brain one.
                buttons(dialog, "Remove", "Tissue", false).getFirst().doClick();
                buttons(dialog, "Filter", null, true).getFirst().doClick();
            });
            // A count of 1 shows that Filter closed the dialog and setVisible returned.
            await(() -> returns.get() == 1);
            assertTrue(dialog.isFiltered());
            // The earlier filters on Gone and Dropped sit beside the new Tissue and Series Name
            // entries.
            assertEquals(Map.of("Gone", Map.of("x", Operator.EQUAL), "Dropped", Map.of("y", Operator.NOT_EQUAL),
                    "Tissue", Map.of("liver", Operator.NOT_EQUAL), "Series Name", Map.of("Series B", Operator.EQUAL)),
                    dialog.getFilterMap());

            // Clear All empties the list; Cancel clears what was added since and unsets filtered.
            show(dialog, returns);
            SwingUtilities.invokeAndWait(() -> {
                AbstractButton clear = buttons(dialog, "Clear All", null, true).getFirst();
                clear.doClick();
                assertTrue(dialog.getFilterMap().isEmpty());
                // With nothing left to clear, Clear All disables itself.
                assertFalse(clear.isEnabled());
                add(dialog, "Name", Operator.EQUAL, "s2");
                assertEquals(Map.of("Name", Map.of("s2", Operator.EQUAL)), dialog.getFilterMap());
                buttons(dialog, "Cancel", null, true).getFirst().doClick();
            });
            await(() -> returns.get() == 2);
            // Cancel leaves the dialog unfiltered with an empty map, dropping the Name filter
            // added after Clear All.
            assertFalse(dialog.isFiltered());
            assertTrue(dialog.getFilterMap().isEmpty());
        } finally {
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }

    @Test
    void valueChoicesFollowTheColumnAfterItIsMoved() throws Exception {
        JTable table = new JTable(new DefaultTableModel(new Object[][]{{"s1", "liver"}, {"s2", "brain"}},
                new Object[]{"Name", "Tissue"}));
        SwingUtilities.invokeAndWait(() -> {
            // Tissue moves to view column 0, while the model keeps Name at index 0.
            table.moveColumn(1, 0);
            AdvancedFilterDialog dialog = new AdvancedFilterDialog(null, table, Map.of(),
                    List.of(new SelectableColumnModel("tissue", "Tissue", true)), new String[0]);
            // Entry 0 is the series pseudo-column and entry 1 is Tissue. brain coming first shows
            // the values were read from Tissue's model column and not from whatever now sits at
            // its old view index.
            dialog.columnComboBoxModel.setSelectedItem(dialog.columnComboBoxModel.getElementAt(1));
            assertEquals("brain", dialog.columnValueComboBoxModel.getElementAt(0));
            dialog.dispose();
        });
    }
}
