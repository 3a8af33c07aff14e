/*
 * Holds an ID and a Point location for a pathway element, passing each assignment through setters
 * that hand the old and new values to the inherited firePropertyChange. This includes assignments
 * made by the constructors. Shorter constructors delegate to the full one with null for any
 * missing value.
 */
package jp.elvera.framework.model;

import java.awt.Point;
import java.io.Serializable;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DefaultPathwayElement extends PropertyChangeObservable
		implements Serializable, IPathwayElement {

	private static final long serialVersionUID = -6756836463498411805L;

	// location
	public static final String LOCATION_PROPERTY = "location";

	private String ID; // ID
	/**
	 * The Point is stored as passed in, not copied.
	 */
	private Point location; // location

	public DefaultPathwayElement(final String ID, final Point location) {
		this.setID(ID);
		this.setLocation(location);
	}

	public DefaultPathwayElement(final String ID) {
		this(ID, null);
	}

	public DefaultPathwayElement() {
		this(null, null);
	}

	@Override
	public String getID() {
		return ID;
	}

	public void setID(final String ID) {
		final String oldID = this.ID;
		this.ID = ID;
		// The property name here is the literal "ID", while location uses the public constant.
		super.firePropertyChange("ID", oldID, this.ID);
	}

	@Override
	public Point getLocation() {
		return location;
	}

	public void setLocation(Point location) {
		final Point oldLocation = this.location;
		this.location = location;
		super.firePropertyChange(LOCATION_PROPERTY, oldLocation, this.location);
	}

	@Override
	public String toString() {
		// Both values come from the getters, so null prints as null.
		return new ToStringBuilder(this).append("ID", this.getID())
				.append("location", this.getLocation()).toString();
	}
}
