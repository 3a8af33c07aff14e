/*
 * Draws each cell as a new SampleImportInformationLabel made from the cell's string value. The
 * background depends on the selection state and the setUneditableColor flag.
 */
package jp.elvera.framework.ui.sample;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders sample import information as a clickable icon label.
 */
public class SampleImportInformationCellRenderer extends DefaultTableCellRenderer {
    /**
     * When true, unselected cells use the look-and-feel colour for uneditable columns, and
     * selected cells also get a dedicated border.
     */
    private final boolean setUneditableColor;

    public SampleImportInformationCellRenderer() {
        this(false);
    }

    public SampleImportInformationCellRenderer(boolean setUneditableColor) {
        this.setUneditableColor = setUneditableColor;
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        // A new label is made on every call instead of being reused, and a value that is not a
        // String fails the cast.
        SampleImportInformationLabel label = new SampleImportInformationLabel((String) value);

        // Selection outranks the flag for the background, so a selected cell shows the table's
        // selection colour in both modes.
        if (isSelected) {
            label.setBackground(table.getSelectionBackground());
            if (setUneditableColor) label.setBorder(UIManager.getBorder("subio.selectedEditableCellBorder"));
        } else {
            if (setUneditableColor) {
                label.setBackground(UIManager.getColor("subio.uneditableColumnColor"));
            } else {
                label.setBackground(table.getBackground());
            }
        }

        return label;
    }
}
