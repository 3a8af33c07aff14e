/*
 * Renders a file-list cell as a horizontally scrolling row of file labels, with the same layout as
 * the file-list editor but a background chosen by selection state. A null value yields an empty
 * opaque label instead, and new components are built on every call.
 */
package jp.elvera.framework.ui.sample;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellRenderer;

import jp.elvera.framework.ui.FileLabel;

/**
 * ファイル列のセルレンダラ
 */

public class SampleFileRenderer implements TableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(final JTable table,
            final Object value,
            final boolean isSelected,
            final boolean hasFocus,
            final int row,
            final int column) {
        DefaultListModel listModel = (DefaultListModel) value;
        // Null means the cell has no files; the opaque empty label still paints the selected or
        // normal table background.
        if (listModel == null) {
            JLabel label = new JLabel();
            label.setOpaque(true);
            if (isSelected) {
                label.setBackground(table.getSelectionBackground());
            } else {
                label.setBackground(table.getBackground());
            }
            return label;
        }
        JScrollPane scrollPane = new JScrollPane();
        JPanel panel = new JPanel();
        scrollPane.setViewportView(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        if (isSelected) {
            panel.setBackground(table.getSelectionBackground());
        } else {
            panel.setBackground(table.getBackground());
        }
        final int size = listModel.size();
        for (int i = 0; i < size; i++) {
            panel.add(new FileLabel((File) listModel.get(i)));
        }
        // Same scroll settings as the editor, so a cell looks unchanged when editing starts; as a
        // renderer the pane is only painted, so its thin scrollbar shows overflow but cannot be
        // dragged.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        final JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
        horizontalScrollBar.setPreferredSize(new Dimension(horizontalScrollBar.getPreferredSize().width, 5));
        scrollPane.setBorder(null);

        return scrollPane;
    }
}
