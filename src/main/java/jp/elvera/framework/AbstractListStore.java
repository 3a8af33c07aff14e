/*
 * Keeps a list of elements and a selected element, and implements both List and the selection
 * operations of IStore. Methods synchronize on the store. Operations that remove or replace the
 * selected element clear the selection, and this fires a "selectedElement" change through
 * PropertyChangeObservable. Iterators and sub-lists work on copies, so the iterator's remove is
 * the only way they reach the backing list.
 */
package jp.elvera.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * 要素のリストと選択中の要素を保持するストアの基底クラスです。選択が変わると "selectedElement" を通知します。
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class AbstractListStore extends PropertyChangeObservable implements IListStore {

    private final List elements = new ArrayList();

    // Null means nothing is selected. setSelectedElement does not check that the value is in
    // elements.
    private Object selectedElement;

    // ----- IStore -----

    @Override
    public synchronized Object getSelectedElement() {
        return this.selectedElement;
    }

    @Override
    public synchronized void setSelectedElement(Object element) {
        // The change is fired while the store's lock is held, with the previous selection as the
        // old value.
        final Object oldElement = this.selectedElement;
        this.selectedElement = element;
        firePropertyChange("selectedElement", oldElement, element);
    }

    @Override
    public void clearSelection() {
        setSelectedElement(null);
    }

    @Override
    public synchronized boolean canSelectNext() {
        // indexOf gives -1 when nothing is selected or the selection is not in the list. With [a,
        // b, c] and nothing selected this is true, and selectNext picks a. With c selected, 2 < 2
        // is false.
        return !this.elements.isEmpty() && this.elements.indexOf(this.selectedElement) < this.elements.size() - 1;
    }

    @Override
    public synchronized boolean canSelectPrevious() {
        // An absent selection (-1) and the first element (0) both give false, so selectPrevious
        // never starts from no selection.
        return this.elements.indexOf(this.selectedElement) > 0;
    }

    @Override
    public synchronized void selectNext() {
        if (canSelectNext()) {
            setSelectedElement(this.elements.get(this.elements.indexOf(this.selectedElement) + 1));
        }
    }

    @Override
    public synchronized void selectPrevious() {
        if (canSelectPrevious()) {
            setSelectedElement(this.elements.get(this.elements.indexOf(this.selectedElement) - 1));
        }
    }

    // False, so add and the other insertions leave the selection unchanged.
    @Override
    public boolean getSelectsInsertedElement() {
        return false;
    }

    @Override
    public synchronized boolean isSelectionEmpty() {
        return Objects.isNull(this.selectedElement);
    }

    @Override
    public synchronized boolean isSelected(Object element) {
        // A null selection counts as nothing selected, so isSelected(null) is false.
        return Objects.nonNull(this.selectedElement) && this.selectedElement.equals(element);
    }

    // ----- List -----

    @Override
    public synchronized int size() {
        return this.elements.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return this.elements.isEmpty();
    }

    @Override
    public synchronized boolean contains(Object o) {
        return this.elements.contains(o);
    }

    @Override
    public synchronized Iterator iterator() {
        // Iteration runs over a snapshot taken under the lock, so later store changes neither show
        // up nor throw ConcurrentModificationException.
        final Iterator it = new ArrayList(this.elements).iterator();
        return new Iterator() {
            private Object last;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Object next() {
                this.last = it.next();
                return this.last;
            }

            @Override
            public void remove() {
                // Removes from the snapshot, then from the store by value. The store drops the
                // first equal element and clears the selection if that element matches it.
                it.remove();
                AbstractListStore.this.remove(this.last);
            }
        };
    }

    @Override
    public synchronized Object[] toArray() {
        return this.elements.toArray();
    }

    @Override
    public synchronized Object[] toArray(Object[] a) {
        return this.elements.toArray(a);
    }

    @Override
    public synchronized boolean add(Object e) {
        return this.elements.add(e);
    }

    @Override
    public synchronized boolean remove(Object o) {
        final boolean removed = this.elements.remove(o);
        // The selection is cleared when the removed object equals it, even if an equal duplicate
        // is still in the list.
        if (removed && isSelected(o)) {
            clearSelection();
        }
        return removed;
    }

    @Override
    public synchronized boolean containsAll(Collection c) {
        return this.elements.containsAll(c);
    }

    @Override
    public synchronized boolean addAll(Collection c) {
        return this.elements.addAll(c);
    }

    @Override
    public synchronized boolean addAll(int index, Collection c) {
        return this.elements.addAll(index, c);
    }

    @Override
    public synchronized boolean removeAll(Collection c) {
        final boolean removed = this.elements.removeAll(c);
        // The selection is kept as long as any element equal to it survives the removal.
        if (removed && !this.elements.contains(this.selectedElement)) {
            clearSelection();
        }
        return removed;
    }

    @Override
    public synchronized boolean retainAll(Collection c) {
        final boolean removed = this.elements.retainAll(c);
        if (removed && !this.elements.contains(this.selectedElement)) {
            clearSelection();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        this.elements.clear();
        clearSelection();
    }

    @Override
    public synchronized Object get(int index) {
        return this.elements.get(index);
    }

    @Override
    public synchronized Object set(int index, Object element) {
        final Object oldElement = this.elements.set(index, element);
        // Replacing the selected element clears the selection rather than moving it to the new
        // value.
        if (isSelected(oldElement)) {
            clearSelection();
        }
        return oldElement;
    }

    @Override
    public synchronized void add(int index, Object element) {
        this.elements.add(index, element);
    }

    @Override
    public synchronized Object remove(int index) {
        final Object removed = this.elements.remove(index);
        if (isSelected(removed)) {
            clearSelection();
        }
        return removed;
    }

    @Override
    public synchronized int indexOf(Object o) {
        return this.elements.indexOf(o);
    }

    @Override
    public synchronized int lastIndexOf(Object o) {
        return this.elements.lastIndexOf(o);
    }

    @Override
    public synchronized ListIterator listIterator() {
        // Returns an iterator over a copy, so its remove, set and add change only the copy, not
        // the store.
        return new ArrayList(this.elements).listIterator();
    }

    @Override
    public synchronized ListIterator listIterator(int index) {
        return new ArrayList(this.elements).listIterator(index);
    }

    @Override
    public synchronized void sort(Comparator c) {
        // Sorting keeps the selection, since the same elements stay in the list.
        this.elements.sort(c);
    }

    @Override
    public synchronized void replaceAll(UnaryOperator operator) {
        this.elements.replaceAll(operator);
        // The selection survives only if some element after replacement still equals it.
        if (!this.elements.contains(this.selectedElement)) {
            clearSelection();
        }
    }

    @Override
    public synchronized List subList(int fromIndex, int toIndex) {
        // Returns a copy, not a view, so changes to it never reach the store.
        return new ArrayList(this.elements.subList(fromIndex, toIndex));
    }
}
