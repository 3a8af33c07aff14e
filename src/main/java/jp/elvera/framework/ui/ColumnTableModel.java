/*
 * A table model that refuses every cell edit and returns column identifiers, which can be any
 * object, by model index.
 */
package jp.elvera.framework.ui;

import javax.swing.table.DefaultTableModel;

class ColumnTableModel extends DefaultTableModel {

    ColumnTableModel(Object[][] data, Object[] names) {
        super(data, names);
    }

    Object getColumn(int index) {
        // A negative index returns null, but an index past the end still throws.
        if (index < 0) {
            return null;
        }
        return this.columnIdentifiers.get(index);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
}
