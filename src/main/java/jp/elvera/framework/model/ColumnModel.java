/*
 * Immutable table column with an ID and a name. Its equality, hash and string form depend only on
 * the name.
 */
package jp.elvera.framework.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * 表の列を表します。toString()とequalsは名前を使います。
 *
 */
public class ColumnModel implements Serializable {

    private final String id;

    private final String name;

    public ColumnModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Two columns with the same name but different IDs are equal. The getClass test makes
        // instances of different subclasses unequal.
        return obj instanceof ColumnModel other && getClass() == other.getClass() && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
