/*
 * Builds the first lookup wizard page, where the user picks one key column in each of two tables
 * through radio buttons in the table headers, and picks which import-file row holds the headers.
 * The upper table is loaded by setLookupableData and the lower one by setImportFileData. Each load
 * puts its header buttons in a new ButtonGroup, so only one stays selected, and the getters read
 * back the chosen column indices and header row. A spinner and the lower table's row selection
 * mirror each other; the spinner counts from 1 and the table from 0. Column widths are refitted to
 * the header contents on every paint.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class LookupPage1 extends JPanel {

    static final Logger logger = Logger.getLogger(LookupPage1.class.getName());
    static final String PAGE_TITLE = "Select Key Columns";
    /**
     * Set after the components are built; this page uses it only to switch off the wizard's Next
     * button when the import file has no headers.
     */
    private final LookupWizard wizard;
    /**
     * Declared as DefaultTableModel but holds a RadioButtonTableModel, which
     * getSelectedColumnIndexOfImportFile and resizeColumns cast back to so they can reach
     * getColumn.
     */
    private DefaultTableModel importFileTableModel;
    private RadioButtonTableModel editTableModel;
    private JTable editTable;
    private JTable importFileTable;
    private JSpinner headerSpinner;

    /**
     * Components are built before the wizard is stored, so nothing reached from initComponents may
     * use wizard.
     */
    LookupPage1(LookupWizard wizard) {
        initComponents();
        this.wizard = wizard;
    }

    private void initComponents() {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // <editor-fold defaultstate="collapsed" desc="Title">
        {
            JPanel titlePanel = new JPanel();
            add(titlePanel);
            titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
            {
                JLabel titleLabel = new JLabel(PAGE_TITLE);
                titlePanel.add(titleLabel);
            }
            titlePanel.add(Box.createHorizontalGlue());
        }
        // </editor-fold>

        add(Box.createVerticalStrut(10));

        // <editor-fold defaultstate="collapsed" desc="Edit Table">
        {
            JPanel editTablePanel = new JPanel();
            add(editTablePanel);
            editTablePanel.setLayout(new BoxLayout(editTablePanel, BoxLayout.X_AXIS));
            {
                JLabel editTableLabel = new JLabel("Current Table");
                editTablePanel.add(editTableLabel);
            }
            editTablePanel.add(Box.createHorizontalGlue());
        }

        JScrollPane editTableScrollPane = new JScrollPane();
        add(editTableScrollPane);

        {
            // One group spans all header buttons of the upper table, so selecting one clears the
            // others; these rows and buttons stay until setLookupableData loads a model.
            ButtonGroup group = new ButtonGroup();
            JRadioButton[] startsButtons;

            startsButtons = new JRadioButton[]{new JRadioButton("hoge11"),
                new JRadioButton("hoge12"), new JRadioButton("hoge13"),
                new JRadioButton("hoge14")};
            for (JRadioButton button : startsButtons) {
                group.add(button);
            }
            Object[][] startsData = new Object[][]{{"a", "B",
                "a", "B"},
                {"c", "d",
                    "a", "B"}};
            editTableModel = new RadioButtonTableModel(startsData, startsButtons);
            editTable = new JTable(editTableModel);
            editTableScrollPane.setViewportView(editTable);
            // Row selection is off here, so in this table a choice is made only through the header
            // radio buttons.
            editTable.setRowSelectionAllowed(false);
            final JTableHeader editTableHeader = editTable.getTableHeader();
            // Wraps the look-and-feel default header renderer; resizeColumns later asks this same
            // renderer for each header's preferred width.
            editTableHeader.setDefaultRenderer(new RadioButtonCellRenderer(
                    editTableHeader.getDefaultRenderer()));
            editTableHeader.setReorderingAllowed(false);

            RadioHeaderMouseListener editTableSelector = new RadioHeaderMouseListener();
            editTable.getTableHeader().addMouseListener(editTableSelector);
        }
        // Must run after setViewportView, because resizeColumns casts the table's parent to
        // JViewport.
        resizeColumns(editTable);
        // </editor-fold>

        add(Box.createVerticalStrut(10));

        // <editor-fold defaultstate="collapsed" desc="Header Row">
        {
            JPanel fileTablePanel = new JPanel();
            add(fileTablePanel);
            fileTablePanel.setLayout(new BoxLayout(fileTablePanel, BoxLayout.X_AXIS));
            {
                JLabel importFileTableLabel = new JLabel("Import File");
                fileTablePanel.add(importFileTableLabel);
            }
            fileTablePanel.add(Box.createHorizontalGlue());
        }
        {
            JPanel selectColumnsPanel = new JPanel();
            add(selectColumnsPanel);
            selectColumnsPanel.setLayout(new BoxLayout(selectColumnsPanel, BoxLayout.X_AXIS));
            {
                JLabel headerRowLabel = new JLabel(" Header Row :");
                selectColumnsPanel.add(headerRowLabel);
                // Header row numbers shown to the user start at 1; setImportFileData narrows the
                // maximum of 100 to the table's row count.
                headerSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
                headerSpinner.setMaximumSize(new Dimension(100, 20));
                ((JSpinner.NumberEditor) headerSpinner.getEditor()).getTextField().setEditable(false);
                selectColumnsPanel.add(headerSpinner);
                // Maps the 1-based spinner value to a 0-based row, so value 3 selects row 2. The
                // inequality check stops the two listeners from feeding each other, and the
                // row-count check skips values past the last row.
                headerSpinner.addChangeListener((ChangeEvent e) -> {
                    // 動き始め1から
                    int value = (Integer) ((JSpinner) e.getSource()).getValue();
                    // なんちゃってテーブル行選択 0ベース
                    value--;
                    if (importFileTable.getSelectedRow() != value
                            && importFileTable.getRowCount() > value) {
                        importFileTable.setRowSelectionInterval(value, value);
                    }
                });   // end addChangeListener
            }
            // horizontal glue
            selectColumnsPanel.add(Box.createHorizontalGlue());
        }
        JScrollPane headerScrollPane = new JScrollPane();
        add(headerScrollPane);

        // Starts with no data and no buttons; setImportFileData supplies both.
        importFileTableModel = new RadioButtonTableModel(null, null);
        importFileTable = new JTable(importFileTableModel);
        headerScrollPane.setViewportView(importFileTable);
        final JTableHeader importFileTableHeader = importFileTable.getTableHeader();
        importFileTableHeader.setDefaultRenderer(new RadioButtonCellRenderer(
                importFileTableHeader.getDefaultRenderer()));
        importFileTableHeader.setReorderingAllowed(false);
        RadioHeaderMouseListener headerSelectListener = new RadioHeaderMouseListener();
        importFileTable.getTableHeader().addMouseListener(headerSelectListener);
        resizeColumns(importFileTable);
        // <editor-fold defaultstate="collapsed" defaultstate="collapsed" desc="Change row selected color">
        {
            // The selected header row is painted in the colour stored under this UIManager key,
            // with black text.
            importFileTable.setSelectionBackground(UIManager.getColor("subio.tableRowHeaderRecordColor"));
            importFileTable.setSelectionForeground(Color.black);
            // Works in the opposite direction to the spinner listener: row 2 becomes spinner value
            // 3. No value is set when the two already agree, which ends the round trip.
            importFileTable.getSelectionModel().addListSelectionListener(e -> {
                int selected = importFileTable.getSelectedRow();
                selected++;
                if (selected != (Integer) headerSpinner.getValue()) {
                    headerSpinner.setValue(selected);
                }
            });
        }
        // </editor-fold>

    }

    /**
     * Each header string becomes a radio button in a new group, and the buttons become the column
     * identifiers of the import table. The first column is preselected; if there are no headers,
     * the wizard's Next button is disabled.
     */
    void setImportFileData(final String[][] importFileDatas, final String[] headers) {

        JRadioButton[] selectButtons = new JRadioButton[headers.length];

        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < headers.length; i++) {
            selectButtons[i] = new JRadioButton(headers[i]);
            group.add(selectButtons[i]);
        }

        if (selectButtons.length > 0) {
            selectButtons[0].setSelected(true);
        } else {
            wizard.setNextButtonEnabled(false);
        }

        // Replaces both rows and columns, so model column i is then represented by
        // selectButtons[i].
        importFileTableModel.setDataVector(importFileDatas, selectButtons);

        // Selecting row 0 fires the selection listener, which sets the spinner to 1. The spinner
        // maximum then becomes the row count, so with 5 rows the spinner ranges from 1 to 5.
        if (importFileTable.getRowCount() > 0) {
            importFileTable.setRowSelectionInterval(0, 0);
            SpinnerNumberModel spinnerNumberModel = (SpinnerNumberModel) headerSpinner.getModel();
            spinnerNumberModel.setMaximum(importFileTable.getRowCount());
        }
    }

    /**
     * Returns the model index of the first selected header button, or -1 if none is selected; the
     * button group leaves at most one selected.
     */
    int getSelectedColumnIndexOfImportFile() {

        int columnCount = importFileTableModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (((JRadioButton) ((RadioButtonTableModel) importFileTableModel).getColumn(i)).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same scan as above, run over the upper table's header buttons.
     */
    int getSelectedColumnIndexOfLookupable() {

        int columnCount = editTableModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (((JRadioButton) editTableModel.getColumn(i)).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the 0-based index of the header row, or -1 when no row is selected.
     */
    int getHeaderRowIndex() {
        return importFileTable.getSelectedRow();
    }

    /**
     * ルックアップ可能ヘッダーをセット
     */
    public void setLookupableData(DefaultTableModel model) {

        // Makes one radio button per column name of the given model, groups them so only one can
        // be selected and preselects the first; the model's row vector is then installed with the
        // buttons as column identifiers.
        Vector<JRadioButton> startsButtonsList = new Vector<>();

        ButtonGroup group = new ButtonGroup();
        int columnCount = model.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            JRadioButton button = new JRadioButton(model.getColumnName(i));
            startsButtonsList.add(button);
            group.add(button);
        }
        startsButtonsList.get(0).setSelected(true);

        editTableModel.setDataVector(model.getDataVector(), startsButtonsList);
    }

    /**
     * Sizes each column to its header's preferred width, then chooses a resize mode. If the
     * columns fit the viewport, or the viewport has no width yet, AUTO_RESIZE_SUBSEQUENT_COLUMNS
     * shares out the spare space; otherwise auto-resize stays off and the table scrolls sideways.
     * Example: widths 60 and 80 sum to 140, so a 300-pixel viewport stretches them and a 100-pixel
     * one leaves them and scrolls.
     */
    private void resizeColumns(JTable table) {

        // Auto-resize is switched off first so the table keeps the widths set below while they are
        // being measured.
        if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        int sumWidth = 0;
        TableColumn column;
        int width;
        for (int i = 0; i < table.getColumnCount(); i++) {

            column = table.getColumnModel().getColumn(i);

            // Passes the column's header button as the cell value, so the measured width reflects
            // that button's label.
            width = table.getTableHeader().getDefaultRenderer().
                    getTableCellRendererComponent(table,
                            ((RadioButtonTableModel) table.getModel()).getColumn(i),
                            false, false, 0, i).getPreferredSize().width;

            logger.finest("width=" + width);
            column.setPreferredWidth(width);
            column.setWidth(width);
            sumWidth += width;
        }

        // Requires the table to sit directly in a JScrollPane's viewport.
        JViewport viewport = (JViewport) table.getParent();
        logger.finest("viewport.getWidth()=" + viewport.getWidth());
        logger.finest("sumWidth=" + sumWidth);
        if (viewport.getWidth() >= sumWidth || viewport.getWidth() == 0) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }

        table.repaint();
        table.getTableHeader().repaint();
        viewport.getParent().repaint();
    }

    /**
     * Refits both tables after the normal painting on every paint, so widths follow new data and
     * viewport size.
     */
    @Override
    public void paint(Graphics g) {
        logger.finest("paint in");
        super.paint(g);
        // テーブル列幅設定
        resizeColumns(editTable);
        resizeColumns(importFileTable);
    }
}
