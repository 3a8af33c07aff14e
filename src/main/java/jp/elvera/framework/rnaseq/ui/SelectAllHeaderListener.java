/*
 * Handles clicks on the process column header of a table: every row in that column is set to the
 * same boolean, driven by PrepareTable's shared selectAllBox. An indeterminate box sets all rows
 * to true and leaves the box as is; otherwise rows and box flip together, e.g. a selected box
 * turns all rows and itself false.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

class SelectAllHeaderListener extends MouseAdapter {

    final PrepareTable table;
    
    SelectAllHeaderListener(PrepareTable inputTable) {
        this.table = inputTable;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        JTableHeader header = (JTableHeader)evt.getSource();
        JTable tableView = header.getTable();
        int rowCount = tableView.getRowCount();
        if (rowCount <= 0) return;  // データなし

        int columnIndex = tableView.columnAtPoint(evt.getPoint());
        if (columnIndex != PrepareTable.PROCESS_COLUMN_INDEX) return;  // 対象列ヘッダ以外

        // An active edit is committed first so it cannot overwrite the values written below.
        if (tableView.isEditing()) {
            tableView.getCellEditor().stopCellEditing();
        }
        
        boolean isIndeterminate = PrepareTable.selectAllBox.isIndeterminate();
        boolean isSelected = PrepareTable.selectAllBox.isSelected();
        
        if (isIndeterminate) {
            for (int row=0; row<rowCount; row++) {
                tableView.setValueAt(true, row, columnIndex);
            }
        } else {
            for (int row=0; row<rowCount; row++) {
                tableView.setValueAt(!isSelected, row, columnIndex);
            }
            PrepareTable.selectAllBox.setSelected(!isSelected);
        }
        header.repaint();
    }
}
