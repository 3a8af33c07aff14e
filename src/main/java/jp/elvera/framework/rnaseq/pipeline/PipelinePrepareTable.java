/*
 * Extends the sample preparation table so that single rows can be blocked from processing, each
 * with a reason. Blocking clears the row's process checkbox. Blocked rows then refuse edits,
 * selection and writes to the process column. The renderer shows the reason as a tooltip and
 * disables and relabels the checkbox. Blocks are keyed by model row, so sorting or filtering the
 * view does not move them.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import jp.elvera.framework.rnaseq.ui.PrepareTable;

public final class PipelinePrepareTable extends PrepareTable {
    private final Map<Integer, String> blocked = new HashMap<>();

    public PipelinePrepareTable(TableModel model) {
        super(model);
    }

    public void resetRestrictions() {
        blocked.clear();
        refreshProcessSelectionHeader();
        repaint();
    }

    public void block(int modelRow, String reason) {
        blocked.put(modelRow, reason);
        // This writes straight to the model, because this table's own setValueAt would reject the
        // write once the row is blocked.
        getModel().setValueAt(false, modelRow, PROCESS_COLUMN_INDEX);
        refreshProcessSelectionHeader();
        repaint();
    }

    public String reason(int modelRow) {
        return blocked.get(modelRow);
    }

    @Override
    protected boolean isProcessSelectable(int row) {
        // blocked can still be null if the superclass constructor calls this method before the
        // field initializers run.
        return (blocked == null || !blocked.containsKey(convertRowIndexToModel(row)))
                && super.isProcessSelectable(row);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return (blocked == null || !blocked.containsKey(convertRowIndexToModel(row)))
                && super.isCellEditable(row, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // A disabled table ignores all writes.
        if (!isEnabled()) return;
        if (convertColumnIndexToModel(column) == PROCESS_COLUMN_INDEX
                && blocked.containsKey(convertRowIndexToModel(row))) return;
        super.setValueAt(value, row, column);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        String reason = blocked.get(convertRowIndexToModel(row));
        if (component instanceof JComponent js) {
            js.setToolTipText(reason);
        }
        if (component instanceof JCheckBox checkBox) {
            checkBox.setEnabled(isEnabled() && reason == null);
            checkBox.setText(reason == null ? "Process" : "Cannot retry");
        }
        return component;
    }
}
