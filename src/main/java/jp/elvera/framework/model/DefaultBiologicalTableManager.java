/*
 * Tracks at most one selected biological table and reports each change to listeners as a
 * "selectedElement" property change. load and unload return null, and next/previous navigation is
 * never offered. The Object-typed overloads cast to IBiologicalTable and delegate to the typed
 * methods.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;

/**
 * 生物学的テーブルのマネージャクラス。
 *
 */
public class DefaultBiologicalTableManager extends PropertyChangeObservable implements IBiologicalTableManager {

	private static final Logger logger = Logger.getLogger(DefaultBiologicalTableManager.class.getName());
	/**
	 * 選択されている要素。
	 */
	private IBiologicalTable selectedElement;

	@Override
	public synchronized IBiologicalTable load(String aPath) {
		return null;
	}

	@Override
	public synchronized IBiologicalTable unload(String aPath) {
		return null;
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
	public void clearSelection() {
		setSelectedElement(null);
	}

	@Override
	public IBiologicalTable getSelectedElement() {
		return selectedElement;
	}

	@Override
	public boolean getSelectsInsertedElement() {
		return true;
	}

	public boolean isSelected(IBiologicalTable anElement) {
		// Returns false when either side is null, so an empty selection matches nothing and null
		// is never reported as selected.
		return selectedElement != null && anElement != null && selectedElement.equals(anElement);
	}
	
	@Override
	public boolean isSelectionEmpty() {
		return selectedElement == null;
	}

	@Override
	public void selectNext() {
	}

	@Override
	public void selectPrevious() {
	}

	/**
	 * clearSelection comes through here with null, so clearing fires the same event with null as
	 * the new value.
	 */
	public void setSelectedElement(IBiologicalTable aSelection) {
		IBiologicalTable aPreviousSelection = selectedElement;
		selectedElement = aSelection;
		firePropertyChange("selectedElement", aPreviousSelection, selectedElement);
	}

	@Override
	public boolean isSelected(Object anElement) {
		// An argument that is not an IBiologicalTable throws ClassCastException; null passes the
		// cast and returns false.
		return isSelected((IBiologicalTable)anElement);
	}

	@Override
	public void setSelectedElement(Object aSelection) {
		setSelectedElement((IBiologicalTable)aSelection);
	}
	
}
