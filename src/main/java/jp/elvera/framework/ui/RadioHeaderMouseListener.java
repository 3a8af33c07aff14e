/*
 * Toggles the radio button stored as a column identifier when its header is clicked. A click
 * beyond the last column gives index -1, which stays -1 after conversion, so getColumn returns
 * null and nothing changes.
 */
package jp.elvera.framework.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * ラジオカラム用のヘッダーマウスリスナー。
 *
 */
class RadioHeaderMouseListener extends MouseAdapter {

    @Override
    public void mouseClicked(MouseEvent e) {
        LookupPage1.logger.finest("mouseClicked in"); //$NON-NLS-1$
        JTableHeader source = (JTableHeader) e.getSource();
        JTable table = source.getTable();
        int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
        Object element = ((RadioButtonTableModel) table.getModel()).getColumn(column);
        if (element instanceof JRadioButton) {
            JRadioButton button = (JRadioButton) element;
            // The state is flipped rather than set, so clicking a selected button deselects it;
            // the header is repainted to show the new icon.
            button.setSelected(!button.isSelected());
            source.repaint();
        }
    }

}
