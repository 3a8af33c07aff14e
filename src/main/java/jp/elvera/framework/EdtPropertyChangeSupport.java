package jp.elvera.framework;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

/**
 * PropertyChangeSupport を継承し、firePropertyChangeの呼び出しがEDT以外の場合は EDT上 で呼び出すように実装します。
 *
 */
class EdtPropertyChangeSupport extends PropertyChangeSupport {

    public EdtPropertyChangeSupport(Object sourceBean) {

        super(sourceBean);
    }

    /**
     * Off the EDT this returns before any listener runs. Listeners are called later on the EDT, in
     * the order the events were queued.
     */
    @Override
    public void firePropertyChange(PropertyChangeEvent evt) {

        // 必要があればEDT上でプロパティの変更を通知しなおす
        if (SwingUtilities.isEventDispatchThread()) {

            super.firePropertyChange(evt); // let Swing deliver the message
        } else {

            // offload this work to the EDT and return immediately
            SwingUtilities.invokeLater(new FirePropertyChangeTask(this, evt));
        }
    }
}
