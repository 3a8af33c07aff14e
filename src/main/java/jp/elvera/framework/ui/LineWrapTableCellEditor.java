/*
 * Cell editor that edits table values in a word-wrapping JTextArea and hands value handling and
 * the editing lifecycle to a LineWrapEditorDelegate created with this editor.
 * getTableCellEditorComponent records the table, loads the value through the delegate and returns
 * the text area. The CellEditor methods forward to that same delegate. The constructor rebinds Tab
 * and Enter in the area's focused input map to named actions tied to this editor, and moves line
 * breaks to Alt+Enter.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

/**
 * <p>テーブルセル内の文字列を自動折り返しで編集できるTableCellEditor。
 */
public class LineWrapTableCellEditor extends AbstractCellEditor implements
        TableCellEditor {

    protected JTextArea textArea;
    protected LineWrapEditorDelegate delegate;
    /**
     * Defaults to two clicks; this class only stores the value and returns it through the getter.
     */
    protected int clickCountToStart = 2;
    /**
     * Package-visible and set again on each getTableCellEditorComponent call.
     */
    JTable table;

    public LineWrapTableCellEditor()
    {
        super();
        textArea = new JTextArea();
        textArea.setDocument(new TabReplacedDocument());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        delegate = new LineWrapEditorDelegate(this);

        // getInputMap returns the map used while the area has focus, so these bindings replace
        // JTextArea's default Tab and Enter handling only during editing.
        InputMap wrapEditorInputMap = textArea.getInputMap();
        ActionMap wrapEditorActionMap = textArea.getActionMap();

        // tab key moves to the next column
        wrapEditorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), nextColumnCellAction);
        wrapEditorActionMap.put(nextColumnCellAction,
                                new DelegatingTableAction(this,
                                                          nextColumnCellAction));

        // alt+enter inserts a new line
        wrapEditorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK, false), "newLine");
        wrapEditorActionMap.put("newLine", new InsertNewlineAction(this));

        // enter key moves to the row below
        wrapEditorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), nextRowCellAction);
        wrapEditorActionMap.put(nextRowCellAction,
                                new DelegatingTableAction(this,
                                                          nextRowCellAction));
    }

    public Component getComponent() {
        return textArea;
    }

    public void setClickCountToStart(int clickCountToStart) {
        this.clickCountToStart = clickCountToStart;
    }

    public int getClickCountToStart() {
        return clickCountToStart;
    }

    @Override
    public Object getCellEditorValue() {
        return delegate.getValue();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return delegate.isCellEditable(anEvent);
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return delegate.shouldSelectCell(anEvent);
    }

    @Override
    public boolean stopCellEditing() {
        return delegate.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        delegate.cancelCellEditing();
    }

    /**
     * Overridden so that the delegates in this package can notify the listeners.
     */
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    @Override
    protected void fireEditingCanceled() {
        super.fireEditingCanceled();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        this.table = table;
        delegate.setValue(value);
        // Selecting all the text makes the first typed character replace the old value.
        textArea.selectAll();
        // Follows the table's font, which is read again on each edit.
        textArea.setFont(table.getFont());
        return textArea;
    }

    /**
     * These are static constants, so they are set before the constructor uses them even though
     * they are declared after it.
     */
    private static final String nextColumnCellAction = "selectNextColumnCell";
    private static final String nextRowCellAction = "selectNextRowCell";
}
