/*
 * Inserts a single line feed at the caret of the editor's text area. Any selected text stays in
 * place rather than being replaced.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class InsertNewlineAction extends AbstractAction {
    final LineWrapTableCellEditor editor;

    InsertNewlineAction(LineWrapTableCellEditor instance) {
        this.editor = instance;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.textArea.insert("\n", editor.textArea.getCaretPosition());
    }

}
