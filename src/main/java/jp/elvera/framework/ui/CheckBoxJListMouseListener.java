/*
 * Gives a JList checkbox-style multi-selection, where each click toggles only the clicked row and
 * keeps every other chosen row. The list's selectionCache holds the indices chosen before the
 * click. The listener rebuilds the selection from that cache, flips the clicked index, and then
 * rewrites the cache from the result.
 */
package jp.elvera.framework.ui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CheckBoxJListMouseListener extends MouseAdapter {
	
	final CheckBoxJList list;
	
	CheckBoxJListMouseListener(CheckBoxJList list) {
		
		this.list = list;
	}
	
	@Override
	public void mouseClicked(final MouseEvent mouseEvent) {

		final Point point = mouseEvent.getPoint();
		final int nearest = this.list.locationToIndex(point);
		// A click outside every row, such as below the last, toggles none (-1 selects nothing).
		final int index = nearest >= 0 && this.list.getCellBounds(nearest, nearest).contains(point) ? nearest : -1;
		// Clearing first discards whatever the list selected on its own for this click, so the
		// cache is the only record of the prior state.
		this.list.getSelectionModel().clearSelection();

		for (final Integer selected : this.list.selectionCache) {
				this.list.getSelectionModel().addSelectionInterval(selected, selected);
		}
		if (this.list.selectionCache.contains(index)) {
			this.list.getSelectionModel().removeSelectionInterval(index, index);
		} else {
			this.list.getSelectionModel().addSelectionInterval(index, index);
		}
		// The cache is refilled by scanning every index, so it matches the selection model
		// exactly. For example, cache {1,3} and a click on row 3 leave {1}.
		this.list.selectionCache.clear();
		for (int i = 0; i < this.list.getModel().getSize(); i ++) {
			if (this.list.getSelectionModel().isSelectedIndex(i)) {
				this.list.selectionCache.add(i);
			}
		}
	}
}
