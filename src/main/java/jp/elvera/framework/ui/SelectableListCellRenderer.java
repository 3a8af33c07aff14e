/*
 * Renders each list entry as a panel with a check box beside a label. A standard list renderer
 * styles the label. The check box is ticked when the entry is a selected SelectableColumnModel.
 * The panel copies the label's background, so the selection highlight covers the whole row.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * {@link SelectableColumnModel}をチェックボックスと名前で表示するリストセルレンダラ。
 */
public class SelectableListCellRenderer extends JPanel implements ListCellRenderer<Object> {

    private final JCheckBox checkBox = new JCheckBox();
    private final DefaultListCellRenderer label = new DefaultListCellRenderer();

    public SelectableListCellRenderer() {
        super(new BorderLayout());
        checkBox.setOpaque(false);
        checkBox.setHorizontalAlignment(JCheckBox.CENTER);
        add(checkBox, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
    }

    @Override
    public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        // The label shows the column name through toString.
        label.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Entries of any other type show an unchecked box.
        checkBox.setSelected(value instanceof SelectableColumnModel && ((SelectableColumnModel) value).isSelected());
        setBackground(label.getBackground());
        // The check box is a square as wide as the row is high; ColumnSelectorListener's hit test
        // relies on it.
        checkBox.setPreferredSize(null);
        // Clearing the preferred size first lets the box report its natural height again, rather
        // than the square set on the last call. For example, an 18-pixel box and a 20-pixel label
        // give a 20 by 20 box.
        final int height = Math.max(checkBox.getPreferredSize().height, label.getPreferredSize().height);
        checkBox.setPreferredSize(new Dimension(height, height));
        return this;
    }
}
