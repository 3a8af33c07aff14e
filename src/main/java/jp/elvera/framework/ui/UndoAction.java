/*
 * An action named Undo that calls undo on its ExcelLikeTable and ignores the event's details.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UndoAction extends AbstractAction {

    final ExcelLikeTable table;

    public UndoAction(ExcelLikeTable table) {
        this.table = table;
        super("Undo");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        table.undo();
    }

}
