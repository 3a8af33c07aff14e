package jp.elvera.framework.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * Holds the IDs of the selected sample groups, shared by every panel through INSTANCE. Each
 * select call replaces the selection and notifies all listeners, the panel that selected included.
 */
public class SampleGroupSelectionModel {

    public static final SampleGroupSelectionModel INSTANCE = new SampleGroupSelectionModel();

    private final EventListenerList listeners = new EventListenerList();

    private List selectList = Collections.emptyList();

    public void addListener(final SampleGroupSelectionListener l) {
        synchronized (this.listeners) {
            this.listeners.add(SampleGroupSelectionListener.class, l);
        }
    }

    public void removeListener(final SampleGroupSelectionListener l) {
        synchronized (this.listeners) {
            this.listeners.remove(SampleGroupSelectionListener.class, l);
        }
    }

    /**
     * A copy of ids becomes the selection, so later changes to the set do not show through.
     */
    public void select(final Set ids) {
        this.selectList = Collections.unmodifiableList(new ArrayList(ids));
        final SampleGroupSelectionListener[] listeners1;
        synchronized (this.listeners) {
            listeners1 = this.listeners.getListeners(SampleGroupSelectionListener.class);
        }
        for (final SampleGroupSelectionListener l : listeners1) {
            l.selectionChanged(this);
        }
    }

    /**
     * The selected sample-group IDs (String), in no particular order.
     */
    public List getSelectList() {
        return this.selectList;
    }
}
