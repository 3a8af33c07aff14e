package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.UIManager;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * This process is executed with the the column list of <code>ColumnSelector</code> selected.
 * The selected item will be checked.
 */
final class CheckSelectedAction extends AbstractAction {

	final ColumnSelector columnSelector;

	/**
	 * Constructs and initializes a Check Selected action.
	 * 
	 * @param columnSelector the parent columnSelector
	 */
	public CheckSelectedAction(ColumnSelector columnSelector) {
		super("Check Selected");
		Objects.requireNonNull(columnSelector);
		this.columnSelector = columnSelector;
		// SELECTED_KEY starts as false, and the action starts disabled until a selection enables
		// it.
		putValue(SELECTED_KEY, false);
		putValue(SHORT_DESCRIPTION, "Check Selected Items");
		putValue(SMALL_ICON, UIManager.getIcon("subio.checkSelectedIcon"));
		this.setEnabled(false);
	}

	/**
	 * Invoked when an action occurs.
	 * 
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e) {

		boolean changed = false;

		for (Object value : this.columnSelector.columnList
				.getSelectedValuesList()) {

			// List entries that are not column models are skipped.
			if (!(value instanceof SelectableColumnModel)) {
				continue;
			}

			SelectableColumnModel columnModel = (SelectableColumnModel) value;

			// changed is set only when a column goes from unchecked to checked.
			if (!columnModel.isSelected()) {
				changed = true;
			}

			columnModel.setSelected(true);
		}

		// Repainted every time, because setSelected changes the models rather than the list
		// itself.
		this.columnSelector.columnList.repaint();

		// Listeners are notified only if at least one checkbox actually changed.
		if (changed) {
			this.columnSelector.notifyCheckChanged();
		}
	}
}
