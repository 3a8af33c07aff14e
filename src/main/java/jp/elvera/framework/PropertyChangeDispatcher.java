/*
 * Runnable that, when run, hands one stored property change event to its owner's
 * firePropertyChange; the owner must be non-null, the event is not checked.
 */
package jp.elvera.framework;

import java.beans.PropertyChangeEvent;
import java.util.Objects;

class PropertyChangeDispatcher implements Runnable {

  private final PropertyChangeEvent event;

  final EdtPropertyChangeSupport owner;

  public PropertyChangeDispatcher(EdtPropertyChangeSupport owner, PropertyChangeEvent event) {
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.event = event;
  }

  @Override
  public void run() {
    owner.firePropertyChange(event);
  }

}
