/*
 * Renders format-information cells as the icon label, choosing the background from the selection
 * state and the flag given at construction.
 */
package jp.elvera.framework.ui.sample;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 形式情報列のセルレンダラ
 */
public class FormatInformationCellRenderer extends DefaultTableCellRenderer {
    public FormatInformationCellRenderer() {
        this(false);
    }

    /**
     * With the flag, unselected cells use the UI colour subio.uneditableColumnColor and selected
     * cells also get the subio.selectedEditableCellBorder border; without it the table's own
     * backgrounds are used.
     */
    public FormatInformationCellRenderer(boolean setUneditableColor) {
        this.setUneditableColor = setUneditableColor;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // A new label with its own click listener is built on every render call; the value must be
        // a String or null.
        FormatInformationLabel label = new FormatInformationLabel((String) value);
        if (isSelected) {
            label.setBackground(table.getSelectionBackground());
            if (setUneditableColor) {
                label.setBorder(UIManager.getBorder("subio.selectedEditableCellBorder"));
            }
        } else {
            if (setUneditableColor) {
                label.setBackground(UIManager.getColor("subio.uneditableColumnColor"));
            } else {
                label.setBackground(table.getBackground());
            }
        }
        return label;
    }

    private final boolean setUneditableColor;
}
