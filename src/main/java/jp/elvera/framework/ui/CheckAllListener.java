/*
 * Copies the state of the page's check-all box to every checkbox column header, then refreshes the
 * next button and redraws the header so the new states show.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class CheckAllListener implements ActionListener {
	final LookupPage2		lookupPage2;

	CheckAllListener(final LookupPage2 lookupPage2) {
		this.lookupPage2 = lookupPage2;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == lookupPage2.checkAllBox) {
			final CheckBoxTableModel model = (CheckBoxTableModel) lookupPage2.table.getModel();
			final int columnCount = lookupPage2.table.getColumnCount();
			// Starts at view column 1, so column 0 is never changed. Each view index is mapped to
			// the model before the identifier is read.
			for (int i = 1; i < columnCount; i++) {
				final Object column = model.getColumn(lookupPage2.table.convertColumnIndexToModel(i));
				final boolean selected = lookupPage2.checkAllBox.isSelected();
				if (column instanceof JCheckBox) {
					((JCheckBox) column).setSelected(selected);
				}
			}
			lookupPage2.updateNextButton();
			lookupPage2.table.getTableHeader().repaint();
		}
	}
}
