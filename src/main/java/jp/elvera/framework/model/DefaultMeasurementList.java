/*
 * Holds a named set of measurements backed by a HashSet, providing the Set operations plus a
 * lookup of values by category. Because DefaultMeasurement equality is by ID, adding a second
 * DefaultMeasurement with an existing ID returns false and keeps the first one. The list's own
 * equals and hashCode cover its ID and the whole set, so the hash changes whenever members are
 * added or removed. The externalized form is format version, ID, name and the serialized set, read
 * back in the same order.
 */
package jp.elvera.framework.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DefaultMeasurementList extends AbstractSeriesElement implements IMeasurementList {

	
	private static final Logger logger = Logger.getLogger(DefaultMeasurementList.class.getName());

	/**
	 * 測定対象のセット
	 */
	private HashSet measurementSet;

	/**
	 * ファイルフォーマットバージョン
	 */
	private static int formatVersion = 1;
	
    public DefaultMeasurementList() {
        this(null, null);
    }    
    
    /**
     * 指定したIDと名前で作成する。IDがnullの場合は設定しない。
     * @param anID ID
     * @param aName 名前
     */
    public DefaultMeasurementList(String anID, String aName) {
		super();
		measurementSet = new HashSet();
		// A null ID skips setID, whose override rejects null and empty IDs; an empty string passed
		// here still throws.
		if(anID != null)setID(anID);
		setName(aName);
    }

	/**
	 * Set#addの実装。
	 * 
	 * @throws NullPointerException eがnullの場合
	 */
	public boolean add(IMeasurement e) {
		Validate.notNull( e, "e is null");
		return measurementSet.add(e);
	}

	/**
	 * Set#addAllの実装。
	 * 
	 * @throws NullPointerException cがnullの場合
	 * @throws IllegalArgumentException cの要素がnullの場合
	 */
	@Override
	public boolean addAll(Collection c) {
        // A null collection or any null element throws before anything is added.
        Validate.noNullElements( c, "c contains null value" );
		return measurementSet.addAll(c);
	}

	/**
	 * Set#clearの実装。
	 */
	@Override
	public void clear() {
		measurementSet.clear();
	}

	/**
	 * Set#containsの実装。
	 */
	@Override
	public boolean contains(Object o) {
		return measurementSet.contains(o);
	}

	/**
	 * Set#containsAllの実装。
	 */
	@Override
	public boolean containsAll(Collection c) {
		return measurementSet.containsAll(c);
	}

	/**
	 * Set#isEmptyの実装。
	 */
	@Override
	public boolean isEmpty() {
		return measurementSet.isEmpty();
	}

	/**
	 * Set#iteratorの実装。
	 */
	@Override
	public Iterator iterator() {
		return measurementSet.iterator();
	}

	/**
	 * Set#removeの実装。
	 */
	@Override
	public boolean remove(Object o) {
		return measurementSet.remove(o);
	}

	/**
	 * Set#removeAllの実装。
	 */
	@Override
	public boolean removeAll(Collection c) {
		return measurementSet.removeAll(c);
	}

	/**
	 * Set#retainAllの実装。
	 */
	@Override
	public boolean retainAll(Collection c) {
		return measurementSet.retainAll(c);
	}

	/**
	 * Set#sizeの実装。
	 */
	@Override
	public int size() {
		return measurementSet.size();
	}

	/**
	 * Set#toArrayの実装。
	 */
	@Override
	public Object[] toArray() {
		return measurementSet.toArray();
	}

	/**
	 * Set#toArrayの実装。
	 */
	@Override
	public Object[] toArray(Object[] a) {
		return measurementSet.toArray(a);
	}

	@Override
	public void setID( String anID ) {
		// Stricter than the superclass: null or empty IDs throw.
		Validate.notEmpty( anID, "ID is null or empty" );
		super.setID( anID );
	}

	/**
	 * MeasurementListがValueを含むかを返す。
	 * 
	 * @return 値を持つMeasurementを一つ以上含む場合にtrueを返す。
	 */
	@Override
	public boolean hasValue(){
		// Returns true at the first measurement holding at least one value; an empty set, or a set
		// of empty measurements, gives false.
		if(measurementSet.isEmpty()){
			return false;
		}
		for (Iterator iter = measurementSet.iterator(); iter.hasNext();) {
			IMeasurement value = (IMeasurement) iter.next();
			if(!value.isEmpty()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 指定したカテゴリの測定値を、測定値IDをキーとしてMapに格納して返す。
	 * 
	 * @return 測定値IDと値のMap。
	 */
	@Override
	public Map getValues(String aCategory) {
		Map map = new HashMap();
		for (Iterator iter = measurementSet.iterator(); iter.hasNext();) {
			IMeasurement measurement = (IMeasurement) iter.next();
			// A measurement without aCategory still gets an entry with a null value; for A{x=1.0}
			// and B{} with category x the result is {A=1.0, B=null}.
			map.put(measurement.getID(), measurement.get(aCategory));
		}
		return map;
	}
	
	/**
	 * IDと測定対象のセットの一致で比較します。
	 */
	@Override
	public boolean equals(Object other) {
		if ( other != null && DefaultMeasurementList.class.isAssignableFrom( other.getClass() ) ) {
			DefaultMeasurementList that = (DefaultMeasurementList)other;
			return new EqualsBuilder().
					append(this.getID(), that.getID()).
					append(this.measurementSet, that.measurementSet).
					isEquals();
		} else {
			return false;
		}
	}

	/**
	 * IDと測定対象のセットのハッシュコードを返します。
	 */
	@Override
	public int hashCode() {
		// Since the set is part of the hash, changing the members of a list stored in a HashSet or
		// used as a HashMap key makes it unfindable there.
		return new HashCodeBuilder(17, 37).
				append(this.getID()).
				append(this.measurementSet).
				toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).
				append("ID", this.getID()).
				append("name", this.getName()).
				append("measurements", this.size()).
				toString();
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// フォーマットバージョン(未使用)
		in.readInt();

		String anID = in.readUTF();
		// An empty ID means none was written, and setID would reject it. A name that was null
		// comes back as an empty string.
		if(anID.length() > 0)setID(anID);
		setName(in.readUTF());
		// The whole set is replaced by the deserialized one rather than merged.
		measurementSet = (HashSet) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(formatVersion);
		out.writeUTF(getID() != null ? getID() : "");
		out.writeUTF(getName() != null ? getName() : "");
		out.writeObject(measurementSet);
	}

	/*
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	@Override
	public boolean add(Object e) {
		// Casts, then delegates to the typed add. A non-IMeasurement argument throws
		// ClassCastException, and null throws NullPointerException.
		return add((IMeasurement) e);
	}
}
