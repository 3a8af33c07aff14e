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
 * Edits cell text in a word-wrapping text area. Enter and Tab move to other cells, and Alt+Enter
 * inserts a line break.
 */
public class LineWrapTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * The component that is handling the editing session.
     */
    protected JTextArea textArea;

    /**
     * The delegate class which handles all methods sent from this editor.
     */
    protected CellEditorDelegate delegate;

    /**
     * An integer specifying the number of clicks needed to start editing. Even
     * if clickCountToStart is defined as zero, it will not initiate until a
     * click occurs. <code>clickCountToStart</code> should be one of the
     * following values:
     * <ul>
     * <li>1 for single-click to edit
     * <li>2 for double-click
     * </ul>
     *
     * @see #setClickCountToStart
     * @see #getClickCountToStart
     */
    protected int clickCountToStart = 2;
    
    /**
     * Holds the table from the most recent getTableCellEditorComponent call and is null until the
     * first one.
     */
    JTable table;
    
    private static final String SELECT_NEXT_COLUMN_CELL_KEY = "selectNextColumnCell";
    private static final String SELECT_NEXT_ROW_CELL_KEY    = "selectNextRowCell";

    public LineWrapTableCellEditor() {
        // Create the text area.
        textArea = new JTextArea();
        textArea.setDocument(new TabReplacedDocument());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        
        // Create delegate.
        this.delegate = new CellEditorDelegate(this);
        
        InputMap imap = textArea.getInputMap();
        ActionMap amap = textArea.getActionMap();
        // These bindings are in the WHEN_FOCUSED map, so they apply only while the text area has
        // focus.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), SELECT_NEXT_COLUMN_CELL_KEY);
        amap.put(SELECT_NEXT_COLUMN_CELL_KEY, new ForwardingTableAction(this, SELECT_NEXT_COLUMN_CELL_KEY));
        // Plain Enter is taken for row navigation below, so Alt+Enter is the only binding here
        // that inserts a line break.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK, false), "newLine");
        amap.put("newLine", new InsertNewlineAction(this));
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), SELECT_NEXT_ROW_CELL_KEY);
        amap.put(SELECT_NEXT_ROW_CELL_KEY, new ForwardingTableAction(this, SELECT_NEXT_ROW_CELL_KEY));
    }

    /**
     * Returns the JTextArea component, which is only being used for Strings.
     *
     * @return A JTextArea used for editing.
     */
    public Component getComponent() {
        return textArea;
    }

    /**
     * Sets the number of clicks needed to start editing.
     *
     * @param count
     *            an int specifying the number of clicks needed to start
     *            editing
     * @see #getClickCountToStart
     */
    public void setClickCountToStart(int count) {
        clickCountToStart = count;
    }

    /**
     * Returns the number of clicks needed to start editing.
     *
     * @return the number of clicks needed to start editing
     */
    public int getClickCountToStart() {
        return clickCountToStart;
    }

    /**
     * Returns the value of the cell being edited.
     *
     * @return the value of the cell being edited
     *
     * @see CellEditor#getCellEditorValue
     */
    @Override
    public Object getCellEditorValue() {
        return delegate.getCellEditorValue();
    }

    /**
     * Asks the editor if it can start editing using: anEvent. anEvent is in
     * the invoking component coordinate system. The editor can not assume the
     * Component returned by getCellEditorComponent() is installed. This method
     * is intended for the use of client to avoid the cost of setting up and
     * installing the editor component if editing is not possible. If editing
     * can be started this method returns true.
     *
     * @param anEvent
     *            the event being processed
     * @return true if editing can be started
     *
     * @see CellEditor#isCellEditable
     */
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return delegate.isCellEditable(anEvent);
    }

    /**
     * Returns true to indicate that the editing cell may be selected.
     *
     * @param anEvent
     *            the event being processed
     * @return true
     *
     * @see CellEditor#shouldSelectCell
     */
    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return delegate.shouldSelectCell(anEvent);
    }

    /**
     * Stops editing and returns true to indicate that editing has stopped.
     * This method calls <code>fireEditingStopped</code>.
     *
     * @return true
     *
     * @see CellEditor#stopCellEditing
     */
    @Override
    public boolean stopCellEditing() {
        return delegate.stopEditing();
    }

    /**
     * Cancels editing. This method calls <code>fireEditingCanceled</code>.
     *
     * @see CellEditor#cancelCellEditing
     */
    @Override
    public void cancelCellEditing() {
        delegate.cancelEditing();
    }

    /**
     * Sets an initial <code>value</code> for the editor. This will cause the
     * editor to stopEditing and lose any partially edited value if the editor
     * is editing when this method is called.
     * <p>
     * Returns the component that should be added to the client's Component
     * hierarchy. Once installed in the client's hierarchy this component will
     * then be able to draw and receive user input.
     *
     * @param table
     * 			the JTable that is asking the editor to edit
     * @param value
     *            the value of the cell to be edited; it is up to the
     *            specific editor to interpret and draw the value. For
     *            example, if value is the string "true", it could be
     *            rendered as a string or it could be rendered as a check
     *            box that is checked. null is a valid value
     * @param isSelected
     *            true if the cell is to be rendered with highlighting
     * @param row
     *            the row of the cell being edited
     * @param column
     *            the column of the cell being edited
     * @return the component for editing
     *
     * @see CellEditor#getTableCellEditorComponent
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        this.table = table;

        delegate.setCellEditorValue(value);
        // The new value is set before selectAll, so the whole new text is selected and the first
        // keystroke replaces it.
        textArea.selectAll();
        // Uses the table's font so that edited text matches the rendered cells.
        textArea.setFont(table.getFont());

        return textArea;
    }
}
