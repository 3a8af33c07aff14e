/*
 * Base model holding a string ID and name. Each setter fires a property change with the old and
 * new value.
 */
package jp.elvera.framework.model;

import jp.elvera.framework.PropertyChangeObservable;

/**
 * {@link IModel}の抽象実装。IDと名前を保持し、変更を"ID"と"name"で通知します。
 *
 */
public abstract class AbstractModel extends PropertyChangeObservable implements IModel {

    private String id;

    private String name;

    @Override
    public String getID() {
        return id;
    }

    /**
     * The change is fired under the name "ID" in capitals, so listeners registered for "id"
     * receive nothing.
     */
    public void setID(String id) {
        String old = this.id;
        this.id = id;
        firePropertyChange("ID", old, id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        firePropertyChange("name", old, name);
    }
}
