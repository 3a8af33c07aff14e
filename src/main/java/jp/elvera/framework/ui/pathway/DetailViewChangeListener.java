/*
 * Forwards every property change it receives to the detail view's refresh, so the view rebuilds
 * whenever a source it is registered on changes.
 */
package jp.elvera.framework.ui.pathway;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class DetailViewChangeListener implements PropertyChangeListener {

    final AbstractDetailView view;


    DetailViewChangeListener(AbstractDetailView view) {
        this.view = view;
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        this.view.refresh();
    }
}
