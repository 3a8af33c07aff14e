/*
 * Drives LookupWizard end to end against Host, a three-row table that implements Lookupable. open
 * shows the wizard, drops a file on the first page, picks the key column and header row on the
 * second, then ticks columns and a multiple-value option on the third; lookup then presses Finish
 * and, given an answer, fills in the "Overwrite?" option pane. Host adds columns it lacks and
 * overwrites columns it has, using the chosen option. The tests cover tab-separated text, .tsv,
 * gzip and .soft input, undo of a whole lookup as one edit, a file that vanishes before Finish,
 * and editing a column title by double click.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LookupWizardTest {

    /** The host's table, which the wizard fills. */
    static class Host extends ExcelLikeTable implements Lookupable {
        /**
         * Keys p1 to p3, with p2's Symbol blank, so that FILL_BLANKS_ONLY has exactly one cell to
         * fill.
         */
        Host() {
            super(new UndoableTableModel(new Object[][] {{"p1", "A", "GSM1"}, {"p2", "", "GSM2"}, {"p3", "C", "GSM3"}},
                    new Object[] {"ID", "Symbol", "GSM"}));
        }

        public DefaultTableModel getExcerptedTableModel() {
            return (DefaultTableModel) getModel();
        }

        public Object[] getTableDataForLookup(int column) {
            // Reads through the model, so values follow model column order whatever order the view
            // shows.
            return IntStream.range(0, getRowCount()).mapToObj(row -> getModel().getValueAt(row, column)).toArray();
        }

        public void insertColumnData(String key, String[] values, OverwriteOption opt) {
            // findColumn gives -1 for an unknown name, which leads to a new column; a known name
            // is overwritten using the chosen option.
            int column = getExcerptedTableModel().findColumn(key);
            if (column < 0) {
                insertColumn(key, values);
            } else {
                overwrite(column, values, opt);
            }
        }

        public JTable getTableToOverwrite() {
            return this;
        }

        @Override
        public void beginCompoundEdit() {
            super.beginCompoundEdit();
        }

        @Override
        public void endCompoundEdit() {
            super.endCompoundEdit();
        }

        List<Object> column(String name) {
            return Arrays.asList(getTableDataForLookup(getExcerptedTableModel().findColumn(name)));
        }
    }

    /**
     * Searches depth first, adding each matching component before matches inside it, so nested
     * panels are searched too.
     */
    public static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container child) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    static JButton button(Container container, String text) {
        // orElseThrow ends the test with NoSuchElementException when no button carries that text.
        return find(container, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /** Drops the file on the wizard, picks the keys, header row, columns and option, and finishes. */
    static void lookup(Host host, Path file, int tableKey, int headerRow, MultipleValueOption multiple,
            Lookupable.OverwriteOption answer, String... columns) throws Exception {
        LookupWizard wizard = open(host, file, tableKey, headerRow, multiple, columns);
        // Finish is posted rather than run with invokeAndWait because it may open the modal
        // "Overwrite?" dialog, which blocks until answered, and the test thread must stay free to
        // answer it.
        SwingUtilities.invokeLater(() -> button(wizard, "Finish").doClick());
        if (answer != null) {
            JOptionPane[] pane = new JOptionPane[1];
            // The predicate also stores the dialog's option pane in pane[0] as a side effect once
            // the dialog is showing.
            VerticalDisclosurePaneTest.await(() -> Arrays.stream(Window.getWindows())
                    .anyMatch(w -> w.isShowing() && w instanceof JDialog d && "Overwrite?".equals(d.getTitle())
                            && (pane[0] = find(d, JOptionPane.class).get(0)) != null));
            SwingUtilities.invokeAndWait(() -> {
                // REPLACE_ENTIRELY must be the preselected answer before the given one is set.
                assertEquals(Lookupable.OverwriteOption.REPLACE_ENTIRELY, pane[0].getInitialSelectionValue());
                pane[0].setInputValue(answer);
                pane[0].setValue(JOptionPane.OK_OPTION);
            });
        }
        // The lookup has finished once the wizard is no longer showing.
        VerticalDisclosurePaneTest.await(() -> !wizard.isShowing());
    }

    static LookupWizard open(Host host, Path file, int tableKey, int headerRow, MultipleValueOption multiple,
            String... columns) throws Exception {
        LookupWizard[] wizard = new LookupWizard[1];
        SwingUtilities.invokeAndWait(() -> wizard[0] = new LookupWizard(null, host));
        // Shown with invokeLater, since setVisible on a modal dialog would not return until the
        // dialog closes.
        SwingUtilities.invokeLater(() -> wizard[0].setVisible(true));
        VerticalDisclosurePaneTest.await(() -> wizard[0].isShowing());
        SwingUtilities.invokeAndWait(() -> {
            AbstractFileTransferHandlerTest.drop(wizard[0].lookupPage0.displayFilePath, AbstractFileTransferHandlerTest.files(file.toFile()));
            button(wizard[0], "Next >").doClick();
            List<JTable> tables = find(wizard[0].lookupPage1, JTable.class);
            ((JRadioButton) ((RadioButtonTableModel) tables.get(0).getModel()).getColumn(tableKey)).setSelected(true);
            tables.get(1).setRowSelectionInterval(headerRow, headerRow);
            button(wizard[0], "Next >").doClick();
            CheckBoxTableModel model = (CheckBoxTableModel) wizard[0].lookupPage2.table.getModel();
            for (int i = 0; i < model.getColumnCount(); i++) {
                JCheckBox box = (JCheckBox) model.getColumn(i);
                // Ticks exactly the listed column names and clears every other box.
                box.setSelected(Arrays.asList(columns).contains(box.getText()));
            }
            wizard[0].lookupPage2.updateNextButton();
            find(wizard[0].lookupPage2, JComboBox.class).get(0).setSelectedItem(multiple);
        });
        return wizard[0];
    }

    static Path gzip(Path plain) throws Exception {
        // The compressed copy sits beside the source under the same name plus ".gz".
        Path gz = plain.resolveSibling(plain.getFileName() + ".gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            out.write(Files.readAllBytes(plain));
        }
        return gz;
    }

    @Test
    void fillsTheTableFromTextAndSoftFiles(@TempDir Path dir) throws Exception {
        // A comment line first and the header at row 1; p2 has two rows (Y with 2, Z with 3) and
        // p3 has an empty Symbol.
        String text = "# exported\nProbe\tSymbol\tScore\np1\tX\t1\np2\tY\t2\np2\tZ\t3\np3\t\t4\n";
        Path txt = Files.writeString(dir.resolve("a.txt"), text);
        Path soft = Files.writeString(dir.resolve("b.soft"), String.join("\n",
                "^SERIES = GSE1", "!Sample_title = not a sample",
                "^SAMPLE = GSM1", "!Sample_title = t1!", "!Sample_characteristics_ch1 = dose=1",
                "!Sample_characteristics_ch1 = age: 3",
                "^SAMPLE = GSM3", "!Sample_source_name_ch1 = liver"), StandardCharsets.UTF_8);
        Host host = new Host();

        // Score is new to the host, so no overwrite question arises; ALL_VALUES joins p2's 2 and 3
        // as "2///3".
        lookup(host, txt, 0, 1, MultipleValueOption.ALL_VALUES, null, "Score");
        assertEquals(List.of("1", "2///3", "4"), host.column("Score"));

        // FILL_BLANKS_ONLY keeps A and C and fills only p2's blank, with Y, the first of its
        // values.
        lookup(host, Files.writeString(dir.resolve("a.tsv"), text), 0, 1, MultipleValueOption.FIRST_VALUE,
                Lookupable.OverwriteOption.FILL_BLANKS_ONLY, "Symbol");
        assertEquals(List.of("A", "Y", "C"), host.column("Symbol"));

        // REPLACE_ENTIRELY overwrites every row: A becomes X and C becomes null, since p3's Symbol
        // is empty in the file.
        lookup(host, gzip(txt), 0, 1, MultipleValueOption.IGNORE, Lookupable.OverwriteOption.REPLACE_ENTIRELY, "Symbol");
        assertEquals(Arrays.asList("X", "Y", null), host.column("Symbol"));

        // Keyed on the GSM column with the header at row 0: GSM1's two characteristics lines are
        // joined as "dose=1///age: 3", GSM2 has no sample and stays null, and only GSM3 has a
        // source name.
        lookup(host, soft, 2, 0, MultipleValueOption.FIRST_VALUE, null, "Sample_characteristics_ch1", "Sample_source_name_ch1");
        assertEquals(Arrays.asList("dose=1///age: 3", null, null), host.column("Sample_characteristics_ch1"));
        assertEquals(Arrays.asList(null, null, "liver"), host.column("Sample_source_name_ch1"));
        // The columns of one lookup are one undoable edit.
        SwingUtilities.invokeAndWait(host::undo);
        assertEquals(List.of("ID", "Symbol", "GSM", "Score"), IntStream.range(0, host.getColumnCount()).mapToObj(host::getColumnName).toList());

        lookup(host, gzip(soft), 2, 0, MultipleValueOption.FIRST_VALUE, null, "Sample_title");
        // GSM1's title is "t1!" with its trailing "!" kept; the title line before the first sample
        // is not used.
        assertEquals(Arrays.asList("t1!", null, null), host.column("Sample_title"));
    }

    @Test
    void unreadableFileOnFinishLeavesTableAndWizardUsable(@TempDir Path dir) throws Exception {
        Path txt = Files.writeString(dir.resolve("a.txt"), "Probe\tScore\np1\t1\n");
        Host host = new Host();
        LookupWizard wizard = open(host, txt, 0, 0, MultipleValueOption.FIRST_VALUE, "Score");
        // The file is deleted after the wizard has read it on its earlier pages, so only the read
        // on Finish fails.
        Files.delete(txt);
        SwingUtilities.invokeLater(() -> button(wizard, "Finish").doClick());
        // AdvancedFileChooserTest.answer presses OK in the message that appears and returns its
        // text, whose first line is checked.
        assertEquals("LookUp could not read the input file.", AdvancedFileChooserTest.answer(JOptionPane.OK_OPTION).lines().findFirst().get());
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(3, host.getColumnCount());
            // The host still has its three columns and the wizard stays open with Finish and
            // Cancel enabled, so the user can try again.
            assertEquals(true, wizard.isShowing() && button(wizard, "Finish").isEnabled() && button(wizard, "Cancel").isEnabled());
            button(wizard, "Cancel").doClick();
        });
    }

    @Test
    void doubleClickOnAColumnTitleEditsThatTitle(@TempDir Path dir) throws Exception {
        Path txt = Files.writeString(dir.resolve("a.txt"), "Probe\tScore\np1\t1\n");
        LookupWizard wizard = open(new Host(), txt, 0, 0, MultipleValueOption.FIRST_VALUE, "Score");
        SwingUtilities.invokeAndWait(() -> {
            JTableHeader header = wizard.lookupPage2.table.getTableHeader();
            Rectangle title = header.getHeaderRect(1);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0,
                    title.x + title.width / 2, title.y + title.height * 3 / 4, 2, false));
            // The title editor appears as a text field in the wizard's popup layer.
            JTextField editor = (JTextField) wizard.getLayeredPane().getComponentsInLayer(JLayeredPane.POPUP_LAYER)[0];
            assertEquals("Score", editor.getText());
            // Committing the unchanged text leaves the check box label as "Score".
            editor.postActionEvent();
            assertEquals("Score", ((JCheckBox) ((CheckBoxTableModel) wizard.lookupPage2.table.getModel()).getColumn(1)).getText());
            button(wizard, "Cancel").doClick();
        });
    }
}
