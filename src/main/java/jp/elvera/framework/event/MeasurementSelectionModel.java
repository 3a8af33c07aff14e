/*
 * Tracks a fixed set of known measurement IDs, the subset of them currently selected, and one
 * active ID plus the one active before it. Reads take the read lock and mutations take the write
 * lock. Mutations notify listeners while still holding the write lock, so callbacks run
 * synchronously on the mutating thread, and other threads wait until they finish. Listener
 * registration is guarded separately, by synchronizing on the EventListenerList. Most selection
 * methods silently drop IDs outside the known set. replaceSelection and select are plain aliases
 * of setSelection. dispose must be the last call, because it nulls the sets the other methods
 * read.
 */
package jp.elvera.framework.event;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.event.EventListenerList;

import org.apache.commons.lang3.Validate;

public class MeasurementSelectionModel {

    private static final Logger logger =
            Logger.getLogger(MeasurementSelectionModel.class.getName());

    /**
     * Guarded by its own monitor rather than rwLock, so registration never waits on a selection
     * change that is holding the write lock.
     */
    private final EventListenerList listeners;

    /**
     * The known IDs, copied from the constructor argument. They are changed only by dispose.
     */
    private Set measurementIDs;

    /**
     * Always a subset of measurementIDs, because every adding path filters or checks against it.
     */
    private Set selectedIDs;

    /**
     * Null means no active measurement. It is not checked against the known IDs.
     */
    private String activeMeasurementID;

    /**
     * The active ID as it was just before the most recent active change.
     */
    private String preActiveMeasurementID;

    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    private final Lock readLock = this.rwLock.readLock();

    private final Lock writeLock = this.rwLock.writeLock();

    public MeasurementSelectionModel(final String[] measurementIDs) {
        // A null array fails in Arrays.asList before the validation in the other constructor runs.
        this(Arrays.asList(measurementIDs));
    }

    public MeasurementSelectionModel(final Collection c) {
        super();
        Validate.notNull(c, "c is null");
        // Nulls are rejected. Duplicate IDs collapse into one in the HashSet copy.
        Validate.noNullElements(c, "c contains null string.");
        this.listeners = new EventListenerList();
        this.measurementIDs = new HashSet(c);
        this.selectedIDs = new HashSet();
    }

    public void addMeasurementSelectionListener(final MeasurementSelectionListener l) {
        synchronized (this.listeners) {
            // Duplicates are detected by identity (==), so the same instance is never registered
            // twice. Re-entering the monitor through hasMeasurementSelectionListener is allowed
            // because Java monitors are reentrant.
            if (hasMeasurementSelectionListener(l)) {
                return;
            }
            this.listeners.add(MeasurementSelectionListener.class, l);
        }
    }

    public void removeMeasurementSelectionListener(final MeasurementSelectionListener l) {
        synchronized (this.listeners) {
            this.listeners.remove(MeasurementSelectionListener.class, l);
        }
    }

    public MeasurementSelectionListener[] getMeasurementSelectionListeners() {
        synchronized (this.listeners) {
            return this.listeners.getListeners(MeasurementSelectionListener.class);
        }
    }

    public boolean hasMeasurementSelectionListener(final MeasurementSelectionListener l) {
        synchronized (this.listeners) {
            final Object[] listeners1 = this.listeners.getListenerList();
            // getListenerList holds alternating class/listener pairs, so the loop steps by 2 from
            // the last pair. With two listeners the length is 4 and i visits 2, then 0.
            for (int i = listeners1.length - 2; 0 <= i; i -= 2) {
                if (listeners1[i] == MeasurementSelectionListener.class) {
                    if (listeners1[i + 1] == l) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    protected void fireSelectionChanged(final MeasurementSelectionEvent e) {
        synchronized (this.listeners) {
            final Object[] listeners1 = this.listeners.getListenerList();
            MeasurementSelectionEvent evt = null;
            // Walking backwards notifies the most recently added listener first. One fresh event
            // is created lazily, only if a listener exists, and carries e's source.
            for (int i = listeners1.length - 2; 0 <= i; i -= 2) {
                if (listeners1[i] == MeasurementSelectionListener.class) {
                    if (evt == null) {
                        evt = new MeasurementSelectionEvent(e.getSource());
                    }
                    ((MeasurementSelectionListener) listeners1[i + 1]).selectionChanged(evt);
                }
            }
        }
    }

    protected void fireActiveChanged(final MeasurementSelectionEvent e) {
        synchronized (this.listeners) {
            final Object[] listeners1 = this.listeners.getListenerList();
            MeasurementSelectionEvent evt = null;
            // Same traversal as fireSelectionChanged, but calls activeChanged.
            for (int i = listeners1.length - 2; 0 <= i; i -= 2) {
                if (listeners1[i] == MeasurementSelectionListener.class) {
                    if (evt == null) {
                        evt = new MeasurementSelectionEvent(e.getSource());
                    }
                    ((MeasurementSelectionListener) listeners1[i + 1]).activeChanged(evt);
                }
            }
        }
    }

    public boolean isSelected(final String measurementID) {
        this.readLock.lock();
        try {
            // A null ID is never selected, so the answer is false without touching the set.
            return (measurementID != null) && this.selectedIDs.contains(measurementID);
        } finally {
            this.readLock.unlock();
        }
    }

    public boolean isActive(final String measurementID) {
        this.readLock.lock();
        try {
            // Passing null asks whether no measurement is active.
            return Objects.equals(this.activeMeasurementID, measurementID);
        } finally {
            this.readLock.unlock();
        }
    }

    public int size() {
        this.readLock.lock();
        try {
            return this.measurementIDs.size();
        } finally {
            this.readLock.unlock();
        }
    }

    public int getSelectedCount() {
        this.readLock.lock();
        try {
            return this.selectedIDs.size();
        } finally {
            this.readLock.unlock();
        }
    }

    public boolean isSelectionEmpty() {
        this.readLock.lock();
        try {
            return this.selectedIDs.isEmpty();
        } finally {
            this.readLock.unlock();
        }
    }

    public Collection getSelection() {
        this.readLock.lock();
        try {
            // Returns a read-only view of the live set, not a copy. Later add, remove and clear
            // calls show through it. setSelection(Collection) swaps in a new set, so a view taken
            // before that keeps showing the old one.
            return Collections.unmodifiableCollection(this.selectedIDs);
        } finally {
            this.readLock.unlock();
        }
    }

    // 1選択に設定する
    public void setSelection(final String measurementID) {
        this.writeLock.lock();
        try {
            Validate.notNull(measurementID, "measurementID is null");
            // An unknown ID is ignored with no event. A known ID fires an event even if it was
            // already the only selection.
            if (!this.measurementIDs.contains(measurementID)) {
                return;
            }
            this.selectedIDs.clear();
            this.selectedIDs.add(measurementID);
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            this.writeLock.unlock();
        }
    }

    public void setSelection(final String[] measurementIDs) {
        // A null element never matches the known set, so it is dropped by the filter instead of
        // failing.
        setSelection(Arrays.asList(measurementIDs));
    }

    public void setSelection(final Collection c) {
        this.writeLock.lock();
        try {
            Validate.notNull(c, "c is null");
            // Builds a new set from the known IDs in c. Known {a,b} with c=[b,x] gives selection
            // {b}. The event fires even when the result equals the old selection.
            this.selectedIDs = (Set) c.stream()
                    .filter(this.measurementIDs::contains)
                    .collect(Collectors.toCollection(HashSet::new));
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            this.writeLock.unlock();
        }
    }

    public void addSelection(final String measurementID) {
        this.writeLock.lock();
        try {
            Validate.notNull(measurementID, "measurementID is null");
            // Already-selected and unknown IDs both return early, so an event means the selection
            // really grew.
            if (this.selectedIDs.contains(measurementID)) {
                return;
            }
            if (!this.measurementIDs.contains(measurementID)) {
                return;
            }
            this.selectedIDs.add(measurementID);
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            this.writeLock.unlock();
        }
    }

    public void addSelection(final String[] measurementIDs) {
        addSelection(Arrays.asList(measurementIDs));
    }

    public void addSelection(final Collection c) {
        this.writeLock.lock();
        try {
            Validate.notNull(c, "c is null");
            // An event fires only if the size changed. Selected {a} plus c=[a,b] goes from 1 to 2
            // and fires. c=[a] stays at 1 and stays silent.
            final int size = this.selectedIDs.size();
            this.selectedIDs.addAll((Set) c.stream()
                    .filter(this.measurementIDs::contains)
                    .distinct()
                    .collect(Collectors.toSet()));
            if (size != this.selectedIDs.size()) {
                fireSelectionChanged(new MeasurementSelectionEvent(this));
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    public void removeSelection(final String measurementID) {
        this.writeLock.lock();
        try {
            Validate.notNull(measurementID, "measurementID is null");
            // Unlike the other mutators, an unknown ID throws IllegalArgumentException instead of
            // being ignored.
            Validate.isTrue(
                    this.measurementIDs.contains(measurementID),
                    "measurementID is not contained in this model"
            );
            if (!this.selectedIDs.contains(measurementID)) {
                return;
            }
            this.selectedIDs.remove(measurementID);
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            this.writeLock.unlock();
        }
    }

    public void removeSelection(final String[] measurementIDs) {
        removeSelection(Arrays.asList(measurementIDs));
    }

    public void removeSelection(final Collection c) {
        this.writeLock.lock();
        try {
            Validate.notNull(c, "c is null");
            // Same size check as addSelection: removing only unselected IDs changes nothing and
            // fires nothing.
            final int size = this.selectedIDs.size();
            this.selectedIDs.removeAll(
                    (Set) c.stream()
                            .filter(this.measurementIDs::contains)
                            .collect(Collectors.toSet())
            );
            if (size != this.selectedIDs.size()) {
                fireSelectionChanged(new MeasurementSelectionEvent(this));
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    public void clearSelection() {
        this.writeLock.lock();
        try {
            // An already-empty selection returns without an event.
            if (this.selectedIDs.isEmpty()) {
                return;
            }
            this.selectedIDs.clear();
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            this.writeLock.unlock();
        }
    }

    public void replaceSelection(final String measurementID) {
        setSelection(measurementID);
    }

    public void replaceSelection(final String[] measurementIDs) {
        setSelection(measurementIDs);
    }

    public void replaceSelection(final Collection c) {
        setSelection(c);
    }

    public void select(final String measurementID) {
        setSelection(measurementID);
    }

    public void select(final String[] measurementIDs) {
        setSelection(measurementIDs);
    }

    public void select(final Collection c) {
        setSelection(c);
    }

    public String getActiveMeasurementID() {
        this.readLock.lock();
        try {
            return this.activeMeasurementID;
        } finally {
            this.readLock.unlock();
        }
    }

    public void setActiveMeasurementID(final String measurementID) {
        this.writeLock.lock();
        try {
            // Objects.equals treats two nulls as equal, so setting the current value, even null,
            // is a no-op with no event.
            if (!Objects.equals(measurementID, this.activeMeasurementID)) {
                this.preActiveMeasurementID = this.activeMeasurementID;
                this.activeMeasurementID = measurementID;
                fireActiveChanged(new MeasurementSelectionEvent(this));
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    public String getPreActiveMeasurementID() {
        this.readLock.lock();
        try {
            return this.preActiveMeasurementID;
        } finally {
            this.readLock.unlock();
        }
    }

    public void unsetActiveMeasurementID() {
        this.writeLock.lock();
        try {
            // Unlike setActiveMeasurementID, this always fires. Calling it twice leaves both the
            // active and the previous ID null.
            this.preActiveMeasurementID = this.activeMeasurementID;
            this.activeMeasurementID = null;
            fireActiveChanged(new MeasurementSelectionEvent(this));
        } finally {
            this.writeLock.unlock();
        }
    }

    public void dispose() {
        this.writeLock.lock();
        try {
            // getListeners returns a new array, so removing listeners inside the loop does not
            // disturb the iteration.
            final MeasurementSelectionListener[] clMeasurementSelectionListeners =
                    getMeasurementSelectionListeners();
            for (final MeasurementSelectionListener clMeasurementSelectionListener
                    : clMeasurementSelectionListeners) {
                removeMeasurementSelectionListener(clMeasurementSelectionListener);
            }
            this.measurementIDs.clear();
            this.measurementIDs = null;
            // Listeners are already gone, so any event this fires reaches no one. The nested
            // write-lock acquisition succeeds because the lock is reentrant.
            clearSelection();
            this.selectedIDs = null;
            this.activeMeasurementID = null;
            this.preActiveMeasurementID = null;
        } finally {
            this.writeLock.unlock();
        }
    }

}
