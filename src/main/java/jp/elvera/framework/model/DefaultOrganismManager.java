/*
 * Keeps at most one selected organism and announces each change as a "selectedElement" property
 * change. The organism list is always empty and next/previous navigation is never available. The
 * Object overloads cast to IOrganism before delegating to the typed methods.
 */
package jp.elvera.framework.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;

public class DefaultOrganismManager extends PropertyChangeObservable implements IOrganismManager {

	private static final Logger logger = Logger.getLogger(DefaultOrganismManager.class.getName());

	/**
	 * 選択されている要素。
	 */
	private IOrganism selectedElement;
	
	@Override
	public List getList() {
		return Collections.emptyList(); // 未定。
	}

	@Override
	public IOrganism getSelectedElement() {
		return this.selectedElement;
	}

	public void setSelectedElement(IOrganism aSelection) {
		IOrganism aPreviousSelection = this.selectedElement;
		this.selectedElement = aSelection;
		// clearSelection routes here with null, so clearing fires the same event with null as the
		// new value.
		this.firePropertyChange("selectedElement", aPreviousSelection, this.selectedElement);
	}

	@Override
	public void setSelectedElement(Object aSelection) {
		this.setSelectedElement((IOrganism)aSelection);
	}
	
	@Override
	public void clearSelection() {
		this.setSelectedElement(null);
	}

	@Override
	public boolean canSelectNext() {
		return false;
	}

	@Override
	public boolean canSelectPrevious() {
		return false;
	}

	@Override
	public void selectNext() {
	}

	@Override
	public void selectPrevious() {
	}

	@Override
	public boolean getSelectsInsertedElement() {
		return true;
	}

	@Override
	public boolean isSelectionEmpty() {
		return Objects.isNull(this.selectedElement);
	}

	public boolean isSelected(IOrganism anElement) {
		// An empty selection never matches. With a selection, a null argument is handed to equals,
		// which by its contract returns false.
		return Objects.nonNull(this.selectedElement) && this.selectedElement.equals(anElement);
	}

	@Override
	public boolean isSelected(Object anElement) {
		return this.isSelected((IOrganism)anElement);
	}
}
