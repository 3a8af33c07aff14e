package jp.elvera.framework.ui;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An UndoableEdit that is created when a cell in a table has been edited.
 */
public class UndoableCellEdit extends AbstractUndoableEdit {

    /** The UndoableTableModel on which the cell editing occurred. */
    protected UndoableTableModel tableModel;

    /** The value of the cell before editing. */
    protected Object oldValue;

    /** The value of the cell after editing. */
    protected Object newValue;

    /** The value of the row where the cell editing occurred. */
    protected int row;

    /** The value of the column where the cell editing occurred. */
    protected int column;

    /** The number of times the col has been edited. */
    protected int num;

    /** The identifier of the edited column. */
    private final Object columnIdentifier;

    /**
     * Creates a new instance representing a created edit.
     *
     * @param tableModel   the UndoableTableModel.
     * @param oldValue     the old value of the cell.
     * @param newValue     the new value of the cell.
     * @param row          the row where the col edit occurred.
     * @param col          the col where the col edit occurred.
     */
    public UndoableCellEdit(final UndoableTableModel tableModel, final Object oldValue,
            final Object newValue, final int row,
            final int col) {
        this.tableModel = tableModel;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.row = row;
        this.column = col;
        // The identifier is stored along with the index. Undo and redo pass both to resolveColumn,
        // so the value can follow the column by its identifier instead of only its original
        // position.
        this.columnIdentifier = tableModel.getColumnIdentifier(col);
        // num starts at 0, and nothing in this class changes it.
        this.num = 0;
    }

    /**
     * Restores the old value to the table.
     */
    @Override
    public void undo() {
        // super.undo() throws CannotUndoException when the edit cannot be undone, before the table
        // is touched.
        super.undo();
        tableModel.setValueAt(oldValue, row, tableModel.resolveColumn(columnIdentifier, column), false);
    }

    /**
     * Reapplies the new value to the table.
     */
    @Override
    public void redo() {
        // super.redo() throws CannotRedoException when the edit cannot be redone, before the table
        // is touched.
        super.redo();
        tableModel.setValueAt(newValue, row, tableModel.resolveColumn(columnIdentifier, column), false);
    }
}
