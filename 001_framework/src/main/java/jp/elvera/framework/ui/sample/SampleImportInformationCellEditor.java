/*
 * Supplies a table cell editor whose component is a new SampleImportInformationLabel built from
 * the cell's string value. The editor never changes the value, so getCellEditorValue hands back
 * exactly what the table passed in.
 */
package jp.elvera.framework.ui.sample;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

public class SampleImportInformationCellEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * Holds the value last passed to getTableCellEditorComponent; nothing alters it during
     * editing, so stopping the edit returns the original value.
     */
    private Object editingValue;
    private final boolean setUneditableColor;

    public SampleImportInformationCellEditor() {
        this(false);
    }

    public SampleImportInformationCellEditor(boolean setUneditableColor) {
        this.setUneditableColor = setUneditableColor;
    }

    @Override
    public Object getCellEditorValue() {
        return editingValue;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // The cast requires the cell value to be a String or null; any other type throws
        // ClassCastException.
        SampleImportInformationLabel c = new SampleImportInformationLabel((String) value);
        editingValue = value;

        // With the flag set, the look-and-feel colour stored under the uneditable-column key
        // replaces the table's selection colour.
        if (setUneditableColor) {
            c.setBackground(UIManager.getColor("subio.uneditableColumnColor"));
        } else {
            c.setBackground(table.getSelectionBackground());
        }

        return c;
    }

}
