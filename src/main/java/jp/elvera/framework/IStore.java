/*
 * Declares a selection holder: getting, setting and clearing the selected element, stepping to the
 * next or previous one, and testing the selection.
 */
package jp.elvera.framework;

/**
 * 要素の選択を保持するストアを表します。
 *
 */
public interface IStore {

    Object getSelectedElement();

    void setSelectedElement(Object element);

    void clearSelection();

    boolean canSelectNext();

    boolean canSelectPrevious();

    void selectNext();

    void selectPrevious();

    boolean getSelectsInsertedElement();

    boolean isSelectionEmpty();

    boolean isSelected(Object element);
}
