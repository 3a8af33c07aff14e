/*
 * Holds a profile: an ID-and-name series element wrapping a raw HashMap from gene ID strings to
 * IProfileCoefficient values, with every Map operation delegating to it. Equality and hash code
 * use only the ID, so profiles with equal IDs but different coefficients compare equal.
 * writeExternal and readExternal must keep the same order: version int, ID, name, then the map.
 */
package jp.elvera.framework.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@SuppressWarnings("unchecked")
public class DefaultProfile extends AbstractSeriesElement
		implements IProfile {
	/**
	 * Written first by writeExternal and read back but ignored by readExternal.
	 */
	private static int version = 1;

	private Map pcMap;

	private static final Logger logger =
			Logger.getLogger(DefaultProfile.class.getName());

	public DefaultProfile() {
		this(null, null);
	}

	public DefaultProfile(final String id, final String name) {
		super();

		// The map is created before setID and setName run.
		pcMap = new HashMap();

		this.setID(id);
		this.setName(name);
	}

	@Override
	public void clear() {
		pcMap.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return pcMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return pcMap.containsValue(value);
	}

	@Override
	public Set entrySet() {
		return pcMap.entrySet();
	}

	@Override
	public IProfileCoefficient get(Object geneID) {
		return (IProfileCoefficient) pcMap.get(geneID);
	}

	@Override
	public boolean isEmpty() {
		return pcMap.isEmpty();
	}

	@Override
	public Set keySet() {
		return pcMap.keySet();
	}

	public IProfileCoefficient put(String geneID, IProfileCoefficient profCoeff) {
		return (IProfileCoefficient) pcMap.put(geneID, profCoeff);
	}

	@Override
	public void putAll(Map t) {
		pcMap.putAll(t);
	}

	@Override
	public IProfileCoefficient remove(Object key) {
		return (IProfileCoefficient) pcMap.remove(key);
	}

	@Override
	public int size() {
		return pcMap.size();
	}

	@Override
	public Collection values() {
		return pcMap.values();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null) {
			// Any IProfile implementation can match, not only DefaultProfile.
			if (IProfile.class.isAssignableFrom(obj.getClass())) {
				IProfile iObj = (IProfile) obj;
				EqualsBuilder eb = new EqualsBuilder();
				eb.append(this.getID(), iObj.getID());
				// Two null IDs count as equal.
				result = eb.isEquals();
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Uses only the ID, which keeps it consistent with equals.
		return new HashCodeBuilder(17, 37).append(this.getID()).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("ID", this.getID())
				.append("coefficients", pcMap).toString();
	}

	@Override
	public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException {
		// int
		in.readInt();

		// String ID
		String anID = in.readUTF();
		// A null ID was written as "", so an empty string leaves the current ID as is. With the
		// no-arg constructor that ID stays null. The name has no such check, so a null name comes
		// back as "".
		if (anID.length() > 0) this.setID(anID);

		// String name
		this.setName(in.readUTF());

		// Map pcMap
		pcMap = (Map) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// int version
		out.writeInt(version);

		// String ID
		out.writeUTF(this.getID() != null ? this.getID() : "");

		// String name
		out.writeUTF(this.getName() != null ? this.getName() : "");

		// The map goes through writeObject, so its keys and values must be serializable for the
		// write to succeed.
		out.writeObject(pcMap);
	}

	@Override
	public Object put(Object key, Object value) {
		// Casts both arguments, so a non-String key or a value of another type throws
		// ClassCastException.
		return put((String) key, (IProfileCoefficient) value);
	}
}
