/*
 * Edits a file-list cell by showing its files as a row of file labels in a horizontally scrolling
 * pane on the selection background. The list model received in getTableCellEditorComponent is kept
 * and returned as is by getCellEditorValue, so the editor only displays and scrolls the files;
 * this class never modifies the list.
 */
package jp.elvera.framework.ui.sample;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellEditor;

import jp.elvera.framework.ui.FileLabel;

/**
 * ファイル列のセルエディタ
 */
public class SampleFileCellEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * コンストラクタ
     */
    public SampleFileCellEditor() {
        super();
    }


    /* (非 Javadoc)
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    @Override
    public Object getCellEditorValue() {
        // Returns the same model object passed in, or null for a cell with no files, so stopping
        // the edit writes back the original value.
        return listModel;
    }


    /* (非 Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    @Override
    public Component getTableCellEditorComponent(final JTable table,
            final Object value,
            final boolean isSelected,
            final int row,
            final int column) {
        // The value is a DefaultListModel of File objects, or null for a cell with no files.
        listModel = (DefaultListModel) value;
        JScrollPane scrollPane = new JScrollPane();
        JPanel panel = new JPanel();
        scrollPane.setViewportView(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBackground(table.getSelectionBackground());
        // A null model yields an empty panel rather than failing.
        final int size = (listModel == null) ? 0 : listModel.size();
        for (int i = 0; i < size; i++) {
            panel.add(new FileLabel((File) listModel.get(i)));
        }
        // Vertical scrolling is turned off and the horizontal bar is made 5 pixels tall, keeping
        // it a thin strip under the labels.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        final JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
        horizontalScrollBar.setPreferredSize(new Dimension(horizontalScrollBar.getPreferredSize().width, 5));
        scrollPane.setBorder(null);

        return scrollPane;
    }

    private DefaultListModel listModel;

    private static final Logger logger = Logger.getLogger(SampleFileCellEditor.class.getName());
}
