package jp.elvera.framework.ui;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An UndoableEdit that is created when a col has been inserted or deleted from a table.
 */
public class UndoableColumnEdit extends AbstractUndoableEdit {

    /** If set, col is deleted. */
    public static final boolean DELETE = true;

    /** If set, col is inserted. */
    public static final boolean INSERT = false;

    /** The UndoableTableModel on which the col editing has occurred. */
    protected UndoableTableModel tableModel;

    /** The col data (values) that are being edited. */
    protected Object[] columnData;

    /** The column name that is being edited. */
    protected Object columnName;

    /** The col that is being edited. */
    protected int column;

    /** If set, it represents a col deletion. */
    protected boolean isDeleted;

    /**
     * Creates a new instance representing a col edit operation.
     * @param tableModel    the UndoableTableModel.
     * @param columnData    the col data (old values for col deletion, new values for col insertion).
     * @param columnName    the column name (old values for col deletion, new values for col insertion).
     * @param column        the col that is being edited.
     * @param isDeleted     whether the col has been deleted.
     */
    public UndoableColumnEdit(final UndoableTableModel tableModel, final Object[] columnData,
            final Object columnName, final int column, final boolean isDeleted) {
        this.tableModel = tableModel;
        this.columnData = columnData;
        this.columnName = columnName;
        this.column = column;
        this.isDeleted = isDeleted;
    }

    /**
     * Reinserts the col to the table in the specified position.
     */
    @Override
    public void undo() {
        // super.undo() throws CannotUndoException before any table change when the edit cannot be
        // undone.
        super.undo();

        // isDeleted is a boolean, so exactly one of these branches runs.
        if (isDeleted == DELETE) {
            // Undoing a deletion reinserts the saved data and name at the stored index.
            tableModel.insertColumn(column, columnData, columnName, false);
        } else if (isDeleted == INSERT) {
            // An inserted column is found again through resolveColumn with its name and stored
            // index, not by the index alone.
            tableModel.deleteColumn(tableModel.resolveColumn(columnName, column), false);
        }
    }

    /**
     * Redeletes the col from the table at the specfied position.
     */
    @Override
    public void redo() {
        // super.redo() throws CannotRedoException before any table change when the edit cannot be
        // redone.
        super.redo();

        if (isDeleted == DELETE) {
            // The deleted column is looked up by name again, so redo removes the column with that
            // name.
            tableModel.deleteColumn(tableModel.resolveColumn(columnName, column), false);
        } else if (isDeleted == INSERT) {
            tableModel.insertColumn(column, columnData, columnName, false);
        }
    }

}
