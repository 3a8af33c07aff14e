/*
 * Draws each CheckBoxJList row as a check box beside the text from a standard list renderer. One
 * component is reused for every row and is reconfigured on each call.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class CheckBoxListCellRenderer extends JComponent implements ListCellRenderer {

    final DefaultListCellRenderer defaultComp;
    final JCheckBox checkbox;
    final CheckBoxJList parentList;

    public CheckBoxListCellRenderer(CheckBoxJList parent) {
        super();

        Objects.requireNonNull(parent);

        this.parentList = parent;
        setLayout(new BorderLayout());
        defaultComp = new DefaultListCellRenderer();
        checkbox = new JCheckBox();
        add(checkbox, BorderLayout.WEST);
        add(defaultComp, BorderLayout.CENTER);
    }

    /** {@inheritDoc} */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        defaultComp.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // The box follows the parent's selectionCache, not the JList selection, so a row is
        // checked only when its index is in that cache.
        checkbox.setSelected(parentList.selectionCache.contains(index));

        // The shared list colours overwrite the highlight the default renderer has just applied,
        // so selected rows look like other rows.
        for (Component comp : this.getComponents()) {
            comp.setForeground(CheckBoxJList.listForeground);
            comp.setBackground(CheckBoxJList.listBackground);
        }
        return this;
    }
}
