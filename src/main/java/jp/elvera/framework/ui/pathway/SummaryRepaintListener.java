/*
 * Repaints the summary view on every property change it receives; SummaryView registers it for its
 * model's range changes.
 */
package jp.elvera.framework.ui.pathway;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SummaryRepaintListener implements PropertyChangeListener {

    final SummaryView view;


    SummaryRepaintListener(SummaryView view) {
        this.view = view;
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        this.view.repaint();
    }
}
