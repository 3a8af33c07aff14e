/*
 * When the editor's component loses focus, any active edit of its table is committed through the
 * current cell editor's stopCellEditing, which can still refuse the value.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EditingStopFocusListener extends FocusAdapter {
	final PrepareTable table;
	final SampleNameCellEditor editor;

	EditingStopFocusListener(final SampleNameCellEditor editor, final PrepareTable table) {
		super();
		this.editor = editor;
		this.table = table;
	}

	@Override
	public void focusLost(final FocusEvent event) {
		if (editor.table.isEditing()) {
			editor.table.getCellEditor().stopCellEditing();
		}
	}
}
