/*
 * Builds the first page of the lookup import wizard: a Current Table grid and an Import File grid
 * whose column headers are radio buttons, one button group per grid, so at most one key column can
 * be chosen in each. A 1-based Header Row spinner and the Import File row selection mirror each
 * other through a pair of listeners. The wizard fills the grids through setLookupableData and
 * setImportFileData, then reads the choices back through the three getters. Column widths are
 * refitted to the header buttons on every paint.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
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
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Lookup ファイル取込Wizard の 第1ページのUI
 * 
 */
public class LookupPage1 extends JPanel {
    
    static final Logger logger = Logger.getLogger(LookupPage1.class.getName());
    
    /*** ページのタイトル **/
    static final String PAGE_TITLE = "Select Key Columns";
    
    /*** 親となるWizard */
    private final LookupWizard wizard;
    /** Import file region の JTable の model 。
     */
    private DefaultTableModel importFileTableModel;
    /** Current Table の JTable の model */
    private RadioTableModel editTableModel;
    /** Current Table の JTable */
    private JTable editTable;
    /** Import file region の JTable */
    private JTable importFileTable;

    /**
     * 1-based header row number, kept equal to the selected Import File row plus one.
     */
    private JSpinner headerSpinner;
    
    /**
     * wizard is assigned after buildLayout; buildLayout never reads it, only setImportFileData
     * does.
     */
    LookupPage1(final LookupWizard parent) {
        buildLayout();
        wizard = parent;
    }
    
    /**
     * components の配置を行う。
     */
    private void buildLayout() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel panel = new JPanel();
        this.add(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel(PAGE_TITLE));
        panel.add(Box.createHorizontalGlue());

        this.add(Box.createVerticalStrut(10));

        panel = new JPanel();
        this.add(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel("Current Table"));
        panel.add(Box.createHorizontalGlue());

        JScrollPane scroll = new JScrollPane();
        this.add(scroll);
        // Grouping makes the header buttons mutually exclusive; none starts selected, so
        // getSelectedColumnIndexOfLookupable returns -1 until setLookupableData replaces these
        // four columns and two rows.
        ButtonGroup group = new ButtonGroup();
        JRadioButton[] columnNames = {
            new JRadioButton("hoge11"),
            new JRadioButton("hoge12"),
            new JRadioButton("hoge13"),
            new JRadioButton("hoge14"),
        };
        for(JRadioButton jrb: columnNames) {
            group.add(jrb);
        }
        Object[][] dataAtDevelopment = {{"a", "B", "a", "B"}, {"c", "d", "a", "B"}};
        editTableModel = new RadioTableModel(dataAtDevelopment, columnNames);
        editTable = new JTable(editTableModel);
        scroll.setViewportView(editTable);
        // Row selection is off here, unlike the Import File table, where the selected row marks
        // the header row.
        editTable.setRowSelectionAllowed(false);
        JTableHeader header = editTable.getTableHeader();
        // The wrapped renderer is also what fitColumnWidths uses to measure each header.
        header.setDefaultRenderer(new HeaderRendererWrapper(header.getDefaultRenderer()));
        header.setReorderingAllowed(false);
        TableHeaderMouseListener listener = new TableHeaderMouseListener();
        editTable.getTableHeader().addMouseListener(listener);
        fitColumnWidths(editTable);
        
        this.add(Box.createVerticalStrut(10));

        panel = new JPanel();
        this.add(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel("Import File"));
        panel.add(Box.createHorizontalGlue());

        panel = new JPanel();
        this.add(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel(" Header Row :"));
        
        // Starts at 1 with range 1 to 100, step 1; setImportFileData lowers the maximum to the
        // loaded row count.
        headerSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        headerSpinner.setMaximumSize(new Dimension(100, 20));
        ((JSpinner.NumberEditor)headerSpinner.getEditor())
            .getTextField().setEditable(false);  // ユーザーが文字を入力できなくする
        panel.add(headerSpinner);
        headerSpinner.addChangeListener((chEvt)-> {
            int headerRow = (int)((JSpinner)chEvt.getSource()).getValue();
            headerRow--;  // 行数から行インデックスに変換
            // Example: spinner value 3 gives index 2, and row 2 is selected only if it exists and
            // differs from the current selection; the differs check also stops the selection
            // listener below from echoing back into this one.
            if (importFileTable.getSelectedRow() != headerRow && importFileTable.getRowCount() > headerRow) {
                importFileTable.setRowSelectionInterval(headerRow, headerRow);
            }
        });
        panel.add(Box.createHorizontalGlue());

        scroll = new JScrollPane();
        this.add(scroll);

        // Empty until setImportFileData supplies rows and header buttons.
        importFileTableModel = new RadioTableModel(null, null);
        importFileTable = new JTable(importFileTableModel);
        scroll.setViewportView(importFileTable);
        header = importFileTable.getTableHeader();
        header.setDefaultRenderer(new HeaderRendererWrapper(header.getDefaultRenderer()));
        header.setReorderingAllowed(false);
        listener = new TableHeaderMouseListener();
        importFileTable.getTableHeader().addMouseListener(listener);
        fitColumnWidths(importFileTable);
        importFileTable.setSelectionBackground(UIManager.getColor("subio.tableRowHeaderRecordColor"));
        importFileTable.setSelectionForeground(Color.black);
        importFileTable.getSelectionModel().addListSelectionListener((lsEvt)-> {
            // A selection at index 2 shows as 3 in the spinner; the comparison avoids a setValue
            // when the spinner change listener caused this selection.
            int headerRow = importFileTable.getSelectedRow() + 1;
            // 選択行をスピナーへ反映
            if (headerRow != ((Integer)headerSpinner.getValue()).intValue()) {
                headerSpinner.setValue(headerRow);
            }
        });
    } // buildLayout
    
    /** Page 1 Component が Import file の列名データを設定する。
     * @param data
     * @param columnNames 
     */
    void setImportFileData(String[][] data, String[] columnNames) {
        // One radio button per column name, all in a new group, so the previous buttons' selection
        // no longer counts.
        JRadioButton[] columns = new JRadioButton[columnNames.length];
        ButtonGroup group = new ButtonGroup();
        for (int index = 0; index < columnNames.length; index++) {
            columns[index] = new JRadioButton(columnNames[index]);
            group.add(columns[index]);
        }
        if (columns.length > 0) {
            columns[0].setSelected(true);  // 先頭の列ボタンを選択済みにする
        } else {
            // With no columns there is no key column to choose, so the wizard's Next button is
            // disabled.
            wizard.setNextButtonEnabled(false);
        }
        // The buttons become the column identifiers that the header renderer and the getters read
        // back.
        importFileTableModel.setDataVector(data, columns);
        if (importFileTable.getRowCount() > 0) {  // データ行が存在するのなら
            importFileTable.setRowSelectionInterval(0, 0);  // 1行目を選択済みにする
            ((SpinnerNumberModel)headerSpinner.getModel()).setMaximum(importFileTable.getRowCount());
        }
    }
    
    /** Import file にあるKey Column に選択された列のインデックス値を報告する
     * @return 列のインデックス値を返す。
     * もし選択がないなら、-1を返す。
     */ 
    int getSelectedColumnIndexOfImportFile() {
        // Returns the first selected header button; the group allows at most one. Example: buttons
        // for columns 0 to 2 with column 1 selected return 1; an empty model returns -1.
        int count = importFileTableModel.getColumnCount();
        for(int col = 0; col < count; col++) {
            // The field is declared as DefaultTableModel but holds the RadioTableModel created in
            // buildLayout, which exposes the column buttons.
            JRadioButton jrb = (JRadioButton)((RadioTableModel)importFileTableModel).getColumn(col);
            if (jrb.isSelected()) {
                return col;
            }
        }
        
        return -1;
    }
    
    /** Current Table にあるKey Column に選択された列のインデックス値を報告する
     * @return 列インデックス値。もし選択がないなら、-1を返す。
     */ 
    int getSelectedColumnIndexOfLookupable() {
        int count = editTableModel.getColumnCount();
        for(int col = 0; col < count; col++) {
            if (((JRadioButton)editTableModel.getColumn(col)).isSelected()) {
                return col;
            }
        }
        
        return -1;
    }

    
    /** Import file のheader row のindex値を報告する。
     * @return Index値を返す。
     */
    int getHeaderRowIndex() {
        // 0-based, unlike the spinner; -1 when no row is selected.
        return importFileTable.getSelectedRow();
    }

    /**
     * Current Table のデータをセットする。
     * @param st_lookupableData
     */
    public void setLookupableData(DefaultTableModel st_lookupableData) {
        // The source model must have at least one column, because the first button is selected
        // without a check.
        Vector<JRadioButton> columns = new Vector<>();
        ButtonGroup group = new ButtonGroup();
        final int columnCount = st_lookupableData.getColumnCount(); 
        for (int index = 0; index < columnCount; index++) {
            JRadioButton radioButton = new JRadioButton(st_lookupableData.getColumnName(index));
            columns.add(radioButton);
            group.add(radioButton);
        }

        // 選択状態にする
        columns.get(0).setSelected(true);
        // The source model's rows and the new buttons replace the initial data, with the first
        // column preselected as the key.
        editTableModel.setDataVector(st_lookupableData.getDataVector(), columns);
    }

    /**
     * Sizes each column to its header button and enables auto-resize only when the total fits the
     * viewport. Example: widths 60, 80 and 70 sum to 210; a 300-pixel viewport stretches them, a
     * 150-pixel one keeps them fixed with a horizontal scroll bar.
     */
    private void fitColumnWidths(JTable table) {
        // スクロールバーを表示するようにして、カラム幅が保持されるようにする。
        if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
            // Auto-resize is turned off first so the widths set below are not redistributed while
            // they are being applied.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        
        // カラムの幅を、ヘッダの renderer のサイズに合わせて設定する。
        int sumWidth = 0; // 全カラムの幅を記録する。
        for (int index = 0; index < table.getColumnCount(); index++) {
            TableColumn column = table.getColumnModel().getColumn(index);
            TableCellRenderer comRenderer = table.getTableHeader().getDefaultRenderer();
            // Renders the column's header button as it would be drawn; model and view indexes
            // agree because column reordering is disabled.
            Component comp = comRenderer.getTableCellRendererComponent(table, ((RadioTableModel)table.getModel()).getColumn(index), false, false, 0, index);
            final int width = comp.getPreferredSize().width;
            logger.finest("width="+width);
            column.setPreferredWidth(width);
            column.setWidth(width);
            sumWidth += width;
        }

        // The table must already be the view of a JScrollPane, as both are in buildLayout, or this
        // cast fails.
        JViewport viewport = ((JViewport) table.getParent());
        logger.finest("viewport.getWidth()="+viewport.getWidth());
        logger.finest("sumWidth="+sumWidth);

        // 全カラムの合計幅がスクロールペイン内に収まる場合（または幅が未確定の場合）のみ自動調整を on にする。
        if (viewport.getWidth() >= sumWidth || viewport.getWidth() == 0) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }

        table.repaint();
        table.getTableHeader().repaint();
        // The viewport's parent is the scroll pane, repainted so its scroll bars reflect the new
        // widths.
        viewport.getParent().repaint();
    }

    /**
     * カラムの幅を調整する。
     */
    @Override
    public void paint(Graphics g) {
        logger.finest("paint in");
        super.paint(g);
        fitColumnWidths(editTable);
        fitColumnWidths(importFileTable);
    }
}
