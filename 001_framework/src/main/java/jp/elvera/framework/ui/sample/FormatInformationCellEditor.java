/*
 * Supplies a cell editor for the format-information column that shows the icon label instead of an
 * input field. getTableCellEditorComponent keeps the incoming value and getCellEditorValue returns
 * that same object, so ending an edit leaves the cell unchanged.
 */
package jp.elvera.framework.ui.sample;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

/**
 * 形式情報列のセルエディタ
 */
public class FormatInformationCellEditor extends AbstractCellEditor implements TableCellEditor {
    public FormatInformationCellEditor() {
        this(false);
    }

    /**
     * When the flag is true the editor label takes the UI colour subio.uneditableColumnColor;
     * otherwise it uses the table's selection background.
     */
    public FormatInformationCellEditor(boolean setUneditableColor) {
        this.setUneditableColor = setUneditableColor;
    }

    @Override
    public Object getCellEditorValue() {
        return editingValue;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column) {
        // The value must be a String or null, or the cast fails with ClassCastException.
        FormatInformationLabel label = new FormatInformationLabel((String) value);
        editingValue = value;
        if (setUneditableColor) {
            label.setBackground(UIManager.getColor("subio.uneditableColumnColor"));
        } else {
            label.setBackground(table.getSelectionBackground());
        }
        return label;
    }

    private Object editingValue;
    private final boolean setUneditableColor;
}
