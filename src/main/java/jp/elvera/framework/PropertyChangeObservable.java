/*
 * Base for objects that publish property changes. Every listener call and fire call is delegated
 * to one EdtPropertyChangeSupport built for this object. The support field is transient and is
 * recreated whenever it is null. Clone gives each copy its own new support.
 */
package jp.elvera.framework;

import java.beans.PropertyChangeListener;

/**
 * プロパティの変更をEDT上で通知するオブジェクトの基底クラスです。
 *
 */
public abstract class PropertyChangeObservable implements IPropertyChangeObservable, Cloneable {

    // 直列化されるサブクラスではリスナーを保存しない
    private transient EdtPropertyChangeSupport support = new EdtPropertyChangeSupport(this);

    /**
     * Every public and protected method goes through here, so none of them ever works with a null
     * support.
     */
    private EdtPropertyChangeSupport getSupport() {

        if (this.support == null) {

            this.support = new EdtPropertyChangeSupport(this);
        }
        return this.support;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {

        getSupport().addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {

        getSupport().addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {

        getSupport().removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {

        getSupport().removePropertyChangeListener(propertyName, listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {

        return getSupport().getPropertyChangeListeners();
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {

        getSupport().firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * The boolean and int overloads let subclasses fire primitive changes without boxing at the
     * call site.
     */
    protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {

        getSupport().firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void firePropertyChange(String propertyName, int oldValue, int newValue) {

        getSupport().firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * 複製はリスナーを共有しません。
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {

        // super.clone copies the support reference, so without the next line the clone and the
        // original would share one listener list.
        final PropertyChangeObservable clone = (PropertyChangeObservable) super.clone();
        clone.support = new EdtPropertyChangeSupport(clone);
        return clone;
    }
}
