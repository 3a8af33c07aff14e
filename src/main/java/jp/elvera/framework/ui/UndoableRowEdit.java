package jp.elvera.framework.ui;

import java.util.Objects;

import javax.swing.undo.AbstractUndoableEdit;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * An UndoableEdit that is created when a row has been inserted or deleted from a table.
 */
public class UndoableRowEdit extends AbstractUndoableEdit {

    /** If set, it represents a row deletion. */
    public static final boolean DELETE = true;

    /** If set, it represents a row insertion. */
    public static final boolean INSERT = false;

    /** The UndoableTableModel on which the row editing has occurred. */
    protected UndoableTableModel tableModel;

     /** The new or old row data. */
    protected Object[] rowData;

    /** The row that is being edited. */
    protected int row;

    /** If set, it represents row deletion. */
    protected boolean isDeleted;

    /**
     * Creates a new instance representing a row edit operation.
     * @param tableModel    the UndoableTableModel.
     * @param rowData       the row data (old values for row deletion, new values for row insertion).
     * @param row           the row that is being edited.
     * @param isDeleted     whether it represents a row deletion.
     */
    public UndoableRowEdit(final UndoableTableModel tableModel, final Object[] rowData,
            final int row, final boolean isDeleted) {
        this.tableModel = tableModel;
        this.rowData = rowData;
        this.row = row;
        this.isDeleted = isDeleted;
    }

    /**
     * Reinserts the row into the table.
     */
    @Override
    public void undo() {
        // super.undo() throws CannotUndoException before any table change when the edit cannot be
        // undone.
        super.undo();

        if (isDeleted == DELETE) {
            // Undoing a deletion reinserts the saved row data at the stored index.
            tableModel.insertRow(row, rowData, false);
        } else if (isDeleted == INSERT) {
            // An inserted row is located by its column model ID, since the stored index may no
            // longer point to it.
            tableModel.deleteRow(findRowIndex(), false);
        }
    }

    /**
     * Redeletes the row from the table.
     */
    @Override
    public void redo() {
        super.redo();

        if (isDeleted == DELETE) {
            // The row is located again by findRowIndex, not by the stored index.
            tableModel.deleteRow(findRowIndex(), false);
        } else if (isDeleted == INSERT) {
            tableModel.insertRow(row, rowData, false);
        }
    }

    /**
     * Finds the current row of the edited data by the ID of its column model,
     * falling back to the stored row when the data holds no identified column model.
     */
    private int findRowIndex() {
        // Only the first SelectableColumnModel in rowData with a non-null ID is matched. Every
        // cell is scanned top-down, and the first row holding a model with an equal ID wins, so
        // the cost grows with rows times columns.
        for (Object o : rowData) {
            if (o instanceof SelectableColumnModel) {
                SelectableColumnModel columnModel = (SelectableColumnModel) o;
                // Models without an ID are skipped. If no model has an ID, the stored row index is
                // used.
                if (columnModel.getID() == null) {
                    continue;
                }

                for (int r = 0; r < tableModel.getRowCount(); r++) {
                    for (int c = 0; c < tableModel.getColumnCount(); c++) {
                        Object value = tableModel.getValueAt(r, c);
                        if (value instanceof SelectableColumnModel) {
                            SelectableColumnModel newModel = (SelectableColumnModel) value;
                            if (Objects.equals(columnModel.getID(), newModel.getID())) {
                                return r;
                            }
                        }
                    }
                }
                // An identified model that is no longer in the table throws IllegalStateException
                // instead of falling back, so a different row is never deleted.
                throw new IllegalStateException(
                        "Edited drawer column no longer exists: " + columnModel.getID());
            }
        }
        // This is reached only when rowData holds no SelectableColumnModel with an ID.
        return row;
    }
}
