package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;

class DelegatingTableAction extends AbstractAction {

    final LineWrapTableCellEditor editor;

    /**
     * Creates an Action for delegating the action to the editor's JTable.
     *
     * @param instance
     *            the editor whose table receives the action
     * @param name
     *            the name of the action, this can be any of the action keys
     *            available in the table's ActionMap.
     */
    public DelegatingTableAction(LineWrapTableCellEditor instance, String name) {
        this.editor = instance;
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action name doubles as the key looked up in the table's ActionMap.
        String actionKey = (String) getValue(Action.NAME);
        // Re-issued with the table as its source, keeping the original event id and modifiers.
        ActionEvent event = new ActionEvent(editor.table, e.getID(), actionKey, e.getModifiers());
        // editor.table must be set at this point, because stopping or cancelling an edit clears
        // it. An unknown key does nothing.
        ActionMap am = editor.table.getActionMap();
        Action action = am.get(actionKey);
        if (action != null) {
            action.actionPerformed(event);
        }
    }
}
