package jp.elvera.framework.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;

import org.apache.commons.lang3.Validate;

/**
 * model that stores selection of nodes.
 *
 *
 */
public class BiologicalEntrySelectionModel {

    private final static Logger logger = Logger.getLogger(BiologicalEntrySelectionModel.class.getName());

    /** list for selection listeners. */
    private EventListenerList listeners = new EventListenerList();

    /** currently selected features. */
    private Set selection = new HashSet();

    /** active selection. */
    private BiologicalEntrySelection active = null;

    /**
     * get selection.
     *
     * @return selection. this never return null.
     * @see #setSelection(BiologicalEntrySelection[])
     */
    public BiologicalEntrySelection[] getSelection() {
        synchronized (selection) {
            // The array is a copy taken under the lock, so changing it does not change the
            // selection.
            return (BiologicalEntrySelection[]) selection.toArray(new BiologicalEntrySelection[0]);
        }
    }

    /**
     * set selection.
     *
     *
     * @param selections
     *            selection to be set
     * @see #getSelection()
     */
    public void setSelection(final BiologicalEntrySelection[] selections) {
        Validate.notNull(selections, "selections is null");

        synchronized (selection) {
            selection.clear();
            // The array's elements are not checked, and the event fires even when the new
            // selection equals the old one.
            selection.addAll(Arrays.asList(selections));
        }

        // The event is fired outside the lock, so a listener can call back into this model.
        fireSelectionChanged(new BiologicalEntrySelectionEvent(this));
    }

    /**
     * clear selection.
     */
    public void clearSelection() {
        // An empty selection returns early and fires no event.
        if (isSelectionEmpty()) {
            return;
        }

        synchronized (selection) {
            selection.clear();
        }

        fireSelectionChanged(new BiologicalEntrySelectionEvent(this));
    }

    /**
     * add selected feature.
     *
     * @param selection
     *            selection to be added
     * @see #removeSelection(BiologicalEntrySelection)
     */
    public void addSelection(final BiologicalEntrySelection selection) {
        Validate.notNull(selection, "selection is null");

        boolean add = false;
        synchronized (this.selection) {
            add = this.selection.add(selection);
        }

        // add returns false for an entry already present, and then no event fires.
        if (add) {
            fireSelectionChanged(new BiologicalEntrySelectionEvent(this));
        }
    }

    /**
     * remove selected feature.
     *
     * @param selection
     *            selection to be removed
     * @see #addSelection(BiologicalEntrySelection)
     */
    public void removeSelection(final BiologicalEntrySelection selection) {
        Validate.notNull(selection, "selection is null");

        boolean remove = false;
        synchronized (this.selection) {
            remove = this.selection.remove(selection);
        }

        // remove returns false for an absent entry, and then no event fires.
        if (remove) {
            fireSelectionChanged(new BiologicalEntrySelectionEvent(this));
        }
    }

    /**
     * get active selection.
     *
     * @return active selection
     * @see #setActive(BiologicalEntrySelection)
     */
    public BiologicalEntrySelection getActive() {
        return active;
    }

    /**
     * set active selection.
     *
     * @param active
     *            active selection to be set
     * @see #getActive()
     */
    public void setActive(final BiologicalEntrySelection active) {
        final BiologicalEntrySelection oldValue = this.active;
        // active is read and written without a lock. The event fires only when the value changes
        // by equals, including null to non-null and back. The active entry does not have to be in
        // the selection.
        this.active = active;

        if ((oldValue != null && !oldValue.equals(active)) || (oldValue == null && active != null)) {
            fireActiveChanged(new BiologicalEntrySelectionEvent(this));
        }
    }

    /**
     * check selection is empty or not.
     *
     * @return true if selection is empty
     */
    public boolean isSelectionEmpty() {
        synchronized (selection) {
            return selection.isEmpty();
        }
    }

    /**
     * is selection.
     *
     * @param selection
     *            selection
     *
     * @return true if is selection
     */
    public boolean isSelected(final BiologicalEntrySelection selection) {
        synchronized (this.selection) {
            return this.selection.contains(selection);
        }
    }

    /**
     * is active.
     *
     * @param selection
     *            selection
     * @return true if is active
     */
    public boolean isActive(final BiologicalEntrySelection selection) {
        // null is never active.
        if (active != null && selection != null && active.equals(selection)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * add listener.
     *
     * @param l
     *            listener to be added
     * @see #removeSelectionListener(BiologicalEntrySelectionListener)
     */
    public void addSelectionListener(final BiologicalEntrySelectionListener l) {
        // Listeners are compared by identity, so adding the same instance twice keeps one entry.
        if (hasSelectionListener(l)) {
            return;
        }

        listeners.add(BiologicalEntrySelectionListener.class, l);
    }

    /**
     * remove selection listener.
     *
     * @param l
     *            listener to be removed
     * @see #addSelectionListener(BiologicalEntrySelectionListener)
     */
    public void removeSelectionListener(final BiologicalEntrySelectionListener l) {
        listeners.remove(BiologicalEntrySelectionListener.class, l);
    }

    /**
     * get selection listeners.
     *
     * @return selection listeners
     */
    public BiologicalEntrySelectionListener[] getSelectionListeners() {
        return listeners.getListeners(BiologicalEntrySelectionListener.class);
    }

    /**
     * return true if contains listener.
     *
     * @param l
     *            listener to be tested
     * @return true if contains listener
     */
    public boolean hasSelectionListener(final BiologicalEntrySelectionListener l) {
        final Object[] listenerList = listeners.getListenerList();
        // The list holds pairs of listener class and listener, hence the step of 2.
        for (int i = listenerList.length - 2; 0 <= i; i -= 2) {
            if (listenerList[i] == BiologicalEntrySelectionListener.class && listenerList[i + 1] == l) {
                return true;
            }
        }
        return false;
    }

    /**
     * fire selection changed event.
     *
     * @param e
     *            event
     */
    protected void fireSelectionChanged(final BiologicalEntrySelectionEvent e) {

        Validate.notNull(e, "e is null");

        final Object[] listenerList = listeners.getListenerList();
        BiologicalEntrySelectionEvent event = null;

        // This walks from the last added listener to the first. One new event with the source of e
        // is shared by all listeners, and none is built when there are no listeners.
        for (int i = listenerList.length - 2; 0 <= i; i -= 2) {
            if (listenerList[i] == BiologicalEntrySelectionListener.class) {
                if (event == null) {
                    event = new BiologicalEntrySelectionEvent(e.getSource());
                }

                ((BiologicalEntrySelectionListener) listenerList[i + 1]).selectionChanged(event);
            }
        }
    }

    /**
     * fire active changed event.
     *
     * @param e
     *            event
     */
    protected void fireActiveChanged(final BiologicalEntrySelectionEvent e) {

        Validate.notNull(e, "e is null");

        final Object[] listenerList = listeners.getListenerList();
        BiologicalEntrySelectionEvent event = null;

        // Same order and shared event copy as fireSelectionChanged, but calling activeChanged.
        for (int i = listenerList.length - 2; 0 <= i; i -= 2) {
            if (listenerList[i] == BiologicalEntrySelectionListener.class) {
                if (event == null) {
                    event = new BiologicalEntrySelectionEvent(e.getSource());
                }

                ((BiologicalEntrySelectionListener) listenerList[i + 1]).activeChanged(event);
            }
        }
    }
}
