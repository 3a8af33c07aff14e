/*
 * Stores one measurement as a map from category key to Float value under a fixed, non-empty ID,
 * and provides the Map operations by delegating to an internal HashMap. Identity rests on the ID
 * alone: equals compares IDs, and each constructor computes the hash once from the ID and keeps it
 * in a final field. Changing the values therefore never changes equality or the hash. Keys are
 * checked with Validate on put and putAll, and readObject rechecks the ID and the map after
 * default deserialization.
 */
package jp.elvera.framework.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * 測定値の値を格納する。
 *
 */
public class DefaultMeasurement implements IMeasurement {

	private static final long serialVersionUID = -2332893292939236366L;
	private static final Logger logger = Logger.getLogger(DefaultMeasurement.class.getName());
    
	/**
	 * ID
	 */
	private final String ID;
	
	/**
	 * 値
	 */
	private final Map values;

	/**
	 * ハッシュコード
	 */
	private final int hashCode;

	/**
	 * コンストラクタ。IDを指定して値を空で作成する。
	 * @param anID ID
	 * @throws NullPointerException IDがnullの場合
	 * @throws IllegalArgumentException IDが空文字の場合
	 */
    public DefaultMeasurement(String anID) {
        super();
        Validate.notEmpty(anID, "ID is null or empty");
        ID = anID;
        values = new HashMap();
        // HashCodeBuilder(17, 37) with one value yields 17*37 plus that value's hash; for ID "a"
        // (hash 97) this is 629+97 = 726.
        hashCode = new HashCodeBuilder(17, 37).append(anID).toHashCode();
    }

    /**
     * コンストラクタ。IDと値を指定して作成する。
     * 
     * @param anID
     *          ID
     * @param aValue
     *          値を格納したマップ。
     * @throws NullPointerException
     *                 anID, aValueがnullの場合
     * @throws IllegalArgumentException
     *                 anID, aValueが空の場合、
     *                 aValueのkeyがnullになっている場合
     */
    public DefaultMeasurement(String anID, Map aValue) {
		super();
		Validate.notEmpty(anID, "ID is null or empty");
		Validate.notEmpty(aValue, "values is null or empty");
		Validate.noNullElements(aValue.keySet(), "values contains null key");
        ID = anID;
        // The map is copied, so later changes to aValue do not reach this measurement.
        values = new HashMap(aValue);
        hashCode = new HashCodeBuilder(17, 37).append(anID).toHashCode();
    }

    /**
     * コピーコンストラクタ
     * @param anOriginal 元となるObject。
     */
    public DefaultMeasurement(IMeasurement anOriginal) {
        super();
        Validate.notNull(anOriginal, "original is null");
        ID = anOriginal.getID();
        values = new HashMap();
        // Entries are copied one at a time; a key that is not a String or a value that is not a
        // Float throws ClassCastException.
        for (Iterator iter = anOriginal.entrySet().iterator();iter.hasNext();) {
        	Map.Entry entry = (Map.Entry) iter.next();
        	values.put((String)entry.getKey(), (Float)entry.getValue());
        }
        hashCode = new HashCodeBuilder(17, 37).append(ID).toHashCode();
    }

    /**
     * IDを返す。
     * @return ID
     */
    @Override
    public String getID() {
        return ID;
    }
   
    /**
     * IDの一致で比較します。
     */
	@Override
	public boolean equals(Object other) {
		// Two DefaultMeasurement instances with the same ID are equal whatever values they hold,
		// while other IMeasurement implementations never compare equal; a HashSet of these
		// therefore keeps one entry per ID.
		if ( other != null && DefaultMeasurement.class.isAssignableFrom( other.getClass() ) ) {
			DefaultMeasurement that = (DefaultMeasurement) other;
			return new EqualsBuilder().
					append(this.ID, that.ID).
					isEquals();
		} else {
			return false;
		}
	}

	/**
	 * IDのハッシュコードを返します。
	 */
	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).
				append("ID", ID).
				toString();
	}

	// Mapとして外部に機能を提供する。
	/**
	 * Map#clear()の実装
	 */
    @Override
    public void clear() {
    	values.clear();
    }

	/**
	 * Map#containsKeyの実装
	 */
	@Override
	public boolean containsKey(Object key) {
		return values.containsKey(key);
	}

	/**
	 * Map#containsValueの実装
	 */
	@Override
	public boolean containsValue(Object obj) {
		return values.containsValue(obj);
	}

	/**
	 * Map#entrySetの実装
	 */
	@Override
	public Set entrySet() {
		// Returns the HashMap's live view, so removing through it changes this measurement; keySet
		// and values work the same way.
		return values.entrySet();
	}

	/**
	 * Map#getの実装
	 */
	@Override
	public Float get(Object key) {
		return (Float) values.get(key);
	}

	/**
	 * Map#isEmptyの実装
	 */
	@Override
	public boolean isEmpty() {
		return values.isEmpty();
	}

	/**
	 * Map#keySetの実装
	 */
	@Override
	public Set keySet() {
		return values.keySet();
	}

	/**
	 * Map#putの実装
	 * 
	 * @throws NullPointerException
	 *             keyがnullの場合
	 * @throws IllegalArgumentException
	 *             keyが空文字の場合
	 */
	public Float put(String key, Float value) {
		// Only the key is checked; null values are accepted.
		Validate.notEmpty( key, "key is null or empty" );
		return (Float) values.put(key, value);
	}

	/**
	 * Map#putAllの実装
	 */
    @Override
    public void putAll(Map m) {
		Validate.notNull(m, "m is null");
		// Validation runs before copying, so a map that contains a null key adds nothing. Keys are
		// not checked for emptiness or type here.
		Validate.noNullElements(m.keySet(), "m contains null key");
		values.putAll(m);
    }

	/**
	 * Map#removeの実装
	 */
	@Override
	public Float remove(Object key) {
		return (Float) values.remove(key);
	}

	/**
	 * Map#sizeの実装
	 */
	@Override
	public int size() {
		return values.size();
	}

	/**
	 * Map#valuesの実装
	 */
	@Override
	public Collection values() {
		return values.values();
	}
	
	private void readObject(ObjectInputStream stream) 
    throws IOException, ClassNotFoundException
    {
        // Default reading restores the cached hash code along with the other final fields. The
        // checks that follow ensure a deserialized measurement always has a non-empty ID and a
        // map.
        stream.defaultReadObject();

        if (ID == null || ID.isEmpty()) {
            throw new InvalidObjectException("ID is null or empty");
        }

        if (values == null) {
            throw new InvalidObjectException("values is null");
        }

    }

	/*
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public Object put(Object key, Object value) {
		// Casts and delegates to put(String, Float), so the empty-key check applies; a key or
		// value of the wrong type throws ClassCastException.
		return this.put((String)key, (Float)value);
	}
	
}
