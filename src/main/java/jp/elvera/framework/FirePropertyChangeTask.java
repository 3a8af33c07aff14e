/*
 * Carries one property change event to the EDT; when invokeLater runs it there, the owner's thread
 * check passes and the event is delivered directly.
 */
package jp.elvera.framework;

import java.beans.PropertyChangeEvent;

/**
 * プロパティー変更を行うタスクをEDT上に登録するためのクラス
 *
 */
class FirePropertyChangeTask implements Runnable {

    final EdtPropertyChangeSupport owner;
    private final PropertyChangeEvent event;

    public FirePropertyChangeTask(EdtPropertyChangeSupport owner, PropertyChangeEvent evt) {

        this.owner = owner;
        this.event = evt;
    }

    @Override
    public void run() {

        this.owner.firePropertyChange(this.event);
    }
}
