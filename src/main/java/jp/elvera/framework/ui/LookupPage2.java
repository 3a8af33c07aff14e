/*
 * Builds the import options page. It holds a table whose header checkboxes choose which
 * import-file columns to bring in, a choice of how to treat multiple values, and a separator field
 * that is editable only for the all-values option. setImportFileData loads the file rows, turns
 * the chosen header row into checkboxes, disables the key column's box and moves that column to
 * the front. The getters then report the checked columns, header texts, option and separator, and
 * updateNextButton enables the wizard's Next button only while some non-key column is checked. The
 * fastSetup flag limits header-width measuring to once per data load.
 */
package jp.elvera.framework.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LookupPage2 extends JPanel {

    static final Logger logger = Logger.getLogger(LookupPage2.class.getName());
    private JComboBox comboBox;
    private JTextField separatorField;
    final LookupWizard wizard;
    private CheckBoxTableModel tableModel;
    JTable table;
    /**
     * Holds the model index of the key column; getSelectedIndices and isContainsColumns skip it,
     * and the view shows it first.
     */
    private int selectedIndex;
    JCheckBox checkAllBox;
    /**
     * Holds the header names filled by setLookupableHeadersSet; isContainsColumns matches the
     * labels of checked columns against them.
     */
    final Set lookupableHeadersSet;
    static final String PAGE_TITLE = "Import Options";
    /**
     * Stays false until resizeColumns has measured header widths for the current data;
     * setImportFileData resets it so that new columns get measured again.
     */
    private boolean fastSetup = false;
    private static final String DEFAULT_SEPARATOR = "///";

    /**
     * initComponents runs before wizard and lookupableHeadersSet are assigned, so it must not use
     * either of them.
     */
    LookupPage2(LookupWizard wizard) {
        initComponents();
        this.wizard = wizard;
        lookupableHeadersSet = new HashSet();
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

        // <editor-fold defaultstate="collapsed" desc="Select Columns to Import">
        {
            JPanel selectColumnsPanel = new JPanel();
            add(selectColumnsPanel);
            selectColumnsPanel.setLayout(new BoxLayout(selectColumnsPanel, BoxLayout.X_AXIS));
            {
                JLabel headerRowLabel = new JLabel("Select Columns to Import");
                selectColumnsPanel.add(headerRowLabel);
            }

            selectColumnsPanel.add(Box.createHorizontalStrut(10));
            {
                checkAllBox = new JCheckBox("Select/Clear All");
                selectColumnsPanel.add(checkAllBox);
                checkAllBox.addActionListener(new CheckAllListener(this));
            }

            // horizontal glue
            selectColumnsPanel.add(Box.createHorizontalGlue());
        }
        JScrollPane columnsScrollPane = new JScrollPane();
        add(columnsScrollPane);

        // Starts empty; setImportFileData supplies the rows and the checkbox columns.
        tableModel = new CheckBoxTableModel(null, null);
        table = new JTable(tableModel);
        columnsScrollPane.setViewportView(table);
        final JTableHeader header = table.getTableHeader();
        // The header renderer, the header click listener and the scroll-bar listener each receive
        // this page; the renderer wraps the look-and-feel default, and resizeColumns asks it for
        // header widths.
        header.setDefaultRenderer(new CheckBoxCellRenderer(this, header.getDefaultRenderer()));
        header.setReorderingAllowed(false);
        HeaderClickListener h = new HeaderClickListener(this);
        header.setFocusable(false);
        table.getTableHeader().addMouseListener(h);
        columnsScrollPane.getHorizontalScrollBar().addMouseListener(new EditorPressCloser(this, h));

        // With no columns loaded yet, this call returns at once.
        resizeColumns(table);
        // </editor-fold>

        add(Box.createVerticalStrut(10));

        // <editor-fold defaultstate="collapsed" desc="Multiple Value">
        {
            JPanel multipleValuePanel = new JPanel();
            add(multipleValuePanel);
            multipleValuePanel.setLayout(new BoxLayout(multipleValuePanel, BoxLayout.X_AXIS));
            multipleValuePanel.add(Box.createHorizontalGlue());
            {
                JLabel multipleValueLabel = new JLabel("Multiple values found in the import file");
                multipleValuePanel.add(multipleValueLabel);
            }

            multipleValuePanel.add(Box.createHorizontalStrut(10));
            {
                // The first entry, FIRST_VALUE, becomes the combo's initial selection.
                Object[] comData = new Object[]{MultipleValueOption.FIRST_VALUE,
                    MultipleValueOption.ALL_VALUES,
                    MultipleValueOption.IGNORE};
                comboBox = new JComboBox(comData);
                multipleValuePanel.add(comboBox);
                // The separator can be edited only while ALL_VALUES is selected; this listener can
                // read separatorField because it fires only after that field has been created
                // below.
                comboBox.addItemListener(e -> {
                    if (comboBox.getSelectedItem() == MultipleValueOption.ALL_VALUES) {
                        separatorField.setEnabled(true);
                        separatorField.setFocusable(true);
                    } else {
                        separatorField.setEnabled(false);
                        separatorField.setFocusable(false);
                    }
                });
            }
        }
        // </editor-fold>

        add(Box.createVerticalStrut(10));

        // <editor-fold defaultstate="collapsed" desc="Separator">
        {
            JPanel separatorPanel = new JPanel();
            add(separatorPanel);
            separatorPanel.setLayout(new BoxLayout(separatorPanel, BoxLayout.X_AXIS));

            // hl
            separatorPanel.add(Box.createHorizontalGlue());
            {
                JLabel headerRowLabel = new JLabel("Separator");
                separatorPanel.add(headerRowLabel);
            }

            separatorPanel.add(Box.createHorizontalStrut(10));
            {
                // Sized one column wider than the default separator, with its maximum width pinned
                // to its preferred width so that BoxLayout does not stretch it.
                separatorField = new JTextField(DEFAULT_SEPARATOR.length() + 1);
                separatorField.setText(DEFAULT_SEPARATOR);
                separatorPanel.add(separatorField);
                separatorField.setMaximumSize(
                        new Dimension(separatorField.getPreferredSize().width,
                                separatorField.getMaximumSize().height));
                // Matches the combo's starting selection, FIRST_VALUE, so the field starts
                // disabled; this depends on comboBox having been built in the section above.
                if (comboBox.getSelectedItem() == MultipleValueOption.ALL_VALUES) {
                    separatorField.setEnabled(true);
                    separatorField.setFocusable(true);
                } else {
                    separatorField.setEnabled(false);
                    separatorField.setFocusable(false);
                }
            }

            // hr
            separatorPanel.add(Box.createHorizontalStrut(10));
        }
        // </editor-fold>

        add(Box.createGlue());
    }

    /**
     * headerRow is the 0-based row that holds the column names, and selectedIndex is the key
     * column's model index. If the key index lies past the end of the header row, the column list
     * is padded: 3 header cells with key 4 give colLen 5 and the labels col3 and col4. The key
     * column's checkbox is disabled.
     */
    void setImportFileData(final String[][] data, int headerRow, int selectedIndex) {
        this.selectedIndex = selectedIndex;

        int colLen = data[headerRow].length;
        if (colLen <= selectedIndex) {
            colLen = selectedIndex + 1;
        }
        JCheckBox[] selectButtons = new JCheckBox[colLen];

        for (int col = 0; col < colLen; col++) {
            if (col < data[headerRow].length) {
                selectButtons[col] = new JCheckBox(data[headerRow][col]);
            } else {
                selectButtons[col] = new JCheckBox("col" + col);
            }
            if (col == selectedIndex) {
                selectButtons[col].setEnabled(false);
            }
        }

        // Cleared before the new columns arrive, so the next paint measures their header widths.
        fastSetup = false;
        tableModel.setDataVector(data, selectButtons);
        // 余分な先頭行削除
        for (int i = 0; i <= headerRow; i++) {
            // Removes the header row and every row above it: with headerRow 1, row 0 is removed
            // twice, which drops the original rows 0 and 1.
            tableModel.removeRow(0);
        }
        // ID列を先頭に移動
        TableColumnModel columnModel = table.getColumnModel();
        // Only the view order changes while the model indices stay put, so view position 0 now
        // shows model column selectedIndex and later code must convert view indices. Example: key
        // 2 gives the view order 2, 0, 1, 3.
        columnModel.moveColumn(selectedIndex, 0);
        updateNextButton();
        // The Select/Clear All box starts cleared for each new load.
        checkAllBox.setSelected(false);

    }

    /**
     * Returns the model indices of checked columns other than the key, in model order; the array
     * is empty when none are checked.
     */
    int[] getSelectedIndices() {

        List indexList = new ArrayList();
        int columnCount = tableModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (i != selectedIndex && ((JCheckBox) tableModel.getColumn(i)).isSelected()) {
                indexList.add(i);
            }
        }
        int[] result = new int[indexList.size()];
        int resultlen = result.length;
        for (int i = 0; i < resultlen; i++) {
            result[i] = (Integer) indexList.get(i);
        }
        return result;
    }

    /**
     * Returns the checkbox labels of all model columns in model order, key column included, so
     * index i lines up with the indices from getSelectedIndices.
     */
    String[] getHeaders() {

        List headers = new ArrayList();
        int columnCount = tableModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            headers.add(((JCheckBox) tableModel.getColumn(i)).getText());
        }
        return (String[]) headers.toArray(new String[]{});
    }

    /**
     * Copies the given names into the page's own set, replacing any earlier ones.
     */
    void setLookupableHeadersSet(Set headersSet) {
        lookupableHeadersSet.clear();
        lookupableHeadersSet.addAll(headersSet);
    }

    Object getMultipleOption() {
        return comboBox.getSelectedItem();
    }

    String getSeparator() {
        return separatorField.getText();
    }

    /**
     * Fits columns in the same way as the first page, but measures widths only on the first call
     * after a data load. Later calls just add up the current widths, so widths the user has
     * dragged survive repaints.
     */
    private void resizeColumns(JTable table) {

        if (table.getColumnCount() <= 0) {
            return;
        }
        if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
            logger.finest("JTable.AUTO_RESIZE_OFF");
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        TableColumn column = table.getColumnModel().getColumn(0);

        int sumWidth = 0;
        int width;
        if (!fastSetup) {
            fastSetup = true;
            for (int i = 0; i < table.getColumnCount(); i++) {
                column = table.getColumnModel().getColumn(i);
                // convertColumnIndexToModel is needed because the key column was moved: view index
                // i selects the column, and the model index selects its checkbox.
                width = table.getTableHeader().getDefaultRenderer().
                        getTableCellRendererComponent(table,
                                ((CheckBoxTableModel) table.getModel()).getColumn(
                                        table.convertColumnIndexToModel(i)),
                                false, false, 0, i).getPreferredSize().width;

                logger.finest("width=" + width);
                column.setPreferredWidth(width);
                column.setWidth(width);
                sumWidth += width;
            }

        } else {
            for (int i = 0; i < table.getColumnCount(); i++) {
                column = table.getColumnModel().getColumn(i);
                width = column.getWidth();
                sumWidth += width;
            }
        }
        // Example: current widths 70, 90 and 90 sum to 250. A 400-pixel viewport lets the columns
        // fill it, while a 200-pixel one keeps auto-resize off and the table scrolls sideways; a
        // zero width before layout also selects filling.
        JViewport viewport = (JViewport) table.getParent();
        logger.finest("viewport.getWidth()=" + viewport.getWidth());
        logger.finest("sumWidth=" + sumWidth);
        if (viewport.getWidth() >= sumWidth || viewport.getWidth() == 0) {
            logger.finest("JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS");
            table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }

        table.repaint();
        table.getTableHeader().repaint();
        viewport.getParent().repaint();
    }

    /**
     * Returns true when at least one checked non-key column has a label found in
     * lookupableHeadersSet; the loop keeps scanning after a match, but the result does not change.
     */
    boolean isContainsColumns() {

        boolean contains = false;
        int colCount = tableModel.getColumnCount();
        for (int i = 0; i < colCount; i++) {
            if (i == selectedIndex) {
                continue;
            }
            JCheckBox column = (JCheckBox) tableModel.getColumn(i);
            if (column.isSelected() && lookupableHeadersSet.contains(column.getText())) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Refits the table after each normal paint; after the first paint this is cheap, because
     * fastSetup skips the measuring.
     */
    @Override
    public void paintComponent(Graphics g) {
        logger.finest("paintComponent in");
        super.paintComponent(g);
        // テーブル列幅設定
        resizeColumns(table);
    }

    /**
     * Scans view positions from 1, skipping the key column at view position 0, and converts each
     * to its model index before reading the checkbox. One checked box enables Next; none, or a
     * table with only the key column, disables it.
     */
    final void updateNextButton() {

        boolean enable = false;
        int columnCount = table.getColumnCount();
        Object column;
        for (int i = 1; i < columnCount; i++) {
            column = tableModel.getColumn(table.convertColumnIndexToModel(i));
            if (column instanceof JCheckBox && ((JCheckBox) column).isSelected()) {
                enable = true;
                break;
            }
        }
        wizard.setNextButtonEnabled(enable);
    }
}
