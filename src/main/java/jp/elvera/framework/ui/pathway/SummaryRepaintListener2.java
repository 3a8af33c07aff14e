/*
 * Repaints the summary view on every property change event it receives, whatever the property or
 * its old and new values.
 */
package jp.elvera.framework.ui.pathway;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * プロパティの変更ごとにビューをリペイントするリスナ
 */
class SummaryRepaintListener2 implements PropertyChangeListener {

    SummaryRepaintListener2(SummaryView view) {
        super();
        this.view = view;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        view.repaint();
    }

    private final SummaryView view;
}
