/*
 * Declares adding and removing property change listeners, either for every property or for one
 * property given by name.
 */
package jp.elvera.framework;

import java.beans.PropertyChangeListener;

/**
 * プロパティの変更を監視できるオブジェクトを表します。
 *
 */
public interface IPropertyChangeObservable {

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
