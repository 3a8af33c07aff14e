/*
 * An action named Select Up All that calls the table's doSearchNext with direction UP and the flag
 * true.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectUpAllAction extends AbstractAction {

    final ExcelLikeTable table;

    public SelectUpAllAction(ExcelLikeTable table) {
        this.table = table;
        super("Select Up All");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        table.doSearchNext(ExcelLikeTable.SearchDirection.UP, true);
    }

}
