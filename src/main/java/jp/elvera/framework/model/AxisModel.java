package jp.elvera.framework.model;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * model that defines axis. this class extends {@link PropertyChangeObservable} to
 * represent that model changes.
 */
public abstract class AxisModel extends PropertyChangeObservable {

    /** min and max value property name for that is used in minMax. */
    public static final String MIN_MAX_PROPERTY = "minMax";

    /** scope property name for value that is used in scope. */
    public static final String SCOPE_PROPERTY = "scope";

    /**
     * maxUsed property name for boolean values that is used in
     * {@link #isMaxUsed()}.
     */
    public static final String MAX_USED_PROPERTY = "maxUsed";

    /**
     * minUsed property name for boolean values that is used in
     * {@link #isMinUsed()}.
     */
    public static final String MIN_USED_PROPERTY = "minUsed";

    /**
     * majorTicksInterval property name for float value that is used in
     * {@link #getMajorTicksInterval()}.
     */
    public static final String MAJOR_TICKS_INTERVAL_PROPERTY = "majorTicksInterval";

    /**
     * minorTicksInterval property name for float value that is used in
     * {@link #getMinorTicksInterval()}.
     */
    public static final String MINOR_TICKS_INTERVAL_PROPERTY = "minorTicksInterval";

    /**
     * minorTicksEnabled property name for boolean value that is used in {@link #isMinorTicksEnabled()} and {@link #setMinorTicksEnabled(boolean)}
     */
    public static final String MINOR_TICKS_ENABLED_PROPERTY = "minorTicksEnabled";

    /** tick values property name for float array. */
    public static final String MAJOR_TICK_VALUES_PROPERTY = "majorTickValues";

    /**
     * Minor tick values property name for float array. It is fired with the other tick events
     * whenever minMax, scope, either used flag or the minor interval changes.
     */
    public static final String MINOR_TICK_VALUES_PROPERTY = "minorTickValues";

    /** tick locations property name for float array. */
    public static final String MAJOR_TICK_LOCATIONS_PROPERTY = "majorTickLocations";

    /**
     * Minor tick locations property name for float array. It is fired at the same points as the
     * minor tick values.
     */
    public static final String MINOR_TICK_LOCATIONS_PROPERTY = "minorTickLocations";

    /** min value property name for float values. */
    public static final String MIN_PROPERTY = "min";

    /** max value property name for float values. */
    public static final String MAX_PROPERTY = "max";

    /**
     * scope min value property name which properties from
     * {@link java.beans.PropertyChangeEvent} contains.
     */
    public static final String SCOPE_MIN_PROPERTY = "scopeMin";

    /**
     * scope max value property name which properties from
     * {@link java.beans.PropertyChangeEvent} contains.
     */
    public static final String SCOPE_MAX_PROPERTY = "scopeMax";

    /**
     * min and max value of axis. {@link #scope}'s range is same or narrower
     * than this range.
     */
    protected Range minMax;

    /** scope scope of axis which will be showed. */
    protected Range scope;

    /** flag for max value of scope equals minMax's max value. */
    protected boolean maxIsUsed;

    /** flag for min value of scope equals minMax's min value. */
    protected boolean minIsUsed;

    /** whether minor ticks of axis are enabled. */
    protected boolean minorTicksEnabled = true;

    /** value interval for between ticks. */
    protected float majorTicksInterval;

    /** value interval for between ticks. */
    protected float minorTicksInterval;

    /**
     * get minMax. this must contains {@link #getScope()}.
     *
     * @return minMax
     *
     * @see #setMinMax(Range)
     */
    public Range getMinMax() {
        return this.minMax;
    }

    /**
     * set minMax.
     *
     * <p>
     * when {@link #isMaxUsed()} is true, scope's max value is fixed to
     * {@link #getMax()}. when {@link #isMinUsed()} is true, scope's min value
     * is fixed to {@link #getMin()}.
     * </p>
     *
     * <p>
     * tick values interval is also modified.
     * </p>
     *
     * @param minMax
     *            minMax value to be set
     *
     * @see #getMinMax()
     */
    public void setMinMax(Range minMax) {
        Validate.notNull(minMax, "minMax is null");

        // The checked range replaces the argument, so everything below, including the stored
        // field, uses what checkRange returns.
        minMax = checkRange(minMax);

        // Old tick arrays are read before the field is assigned, because the tick getters work
        // from the current state. Read afterwards, they would already equal the new arrays.
        final Range oldValue = this.minMax;
        final float[] oldMajorTickValues = getMajorTickValues();
        final float[] oldMinorTickValues = getMinorTickValues();
        final float[] oldMajorTickLocations = getMajorTickLocations();
        final float[] oldMinorTickLocations = getMinorTickLocations();

        // This is assigned before the scope is adjusted, so the setScope call below pins against
        // the new getMin and getMax.
        this.minMax = minMax;

        // These tick events reflect the new minMax with the old scope and intervals. setScope
        // below fires its own round once the scope moves.
        firePropertyChange(MIN_MAX_PROPERTY, oldValue, minMax);
        firePropertyChange(MAJOR_TICK_VALUES_PROPERTY, oldMajorTickValues, getMajorTickValues());
        firePropertyChange(MINOR_TICK_VALUES_PROPERTY, oldMinorTickValues, getMinorTickValues());
        firePropertyChange(MAJOR_TICK_LOCATIONS_PROPERTY, oldMajorTickLocations, getMajorTickLocations());
        firePropertyChange(MINOR_TICK_LOCATIONS_PROPERTY, oldMinorTickLocations, getMinorTickLocations());

        // With either flag on, scope must already be set, since its current ends are read here.
        // Both minMax and scope must hold Float values, or the casts throw ClassCastException.
        if (isMaxUsed() || isMinUsed()) {
            float sMax = getScopeMax();
            float sMin = getScopeMin();

            if (isMaxUsed()) {
                sMax = (Float) minMax.getMaximum();
            }
            if (isMinUsed()) {
                sMin = (Float) minMax.getMinimum();
            }

            // setScope pins the flagged ends again from getMin and getMax, which gives the same
            // values. Example: minMax becomes [0, 200] with maxUsed on and scope [10, 100], so the
            // scope becomes [10, 200].
            setScope(Range.between(sMin, sMax));
        }

        // This runs last, so it sees the new minMax together with the already pinned scope.
        updateIntervals();
    }

    /**
     * get min of {@link #getMinMax()}.
     *
     * @return min of minMax
     * @see #setMinMax(Range)
     */
    public float getMin() {
        return (Float) minMax.getMinimum();
    }

    /**
     * get max of {@link #getMinMax()}.
     *
     * @return max of minMax
     * @see #setMinMax(Range)
     */
    public float getMax() {
        return (Float) minMax.getMaximum();
    }

    /**
     * get scope.
     *
     * @return scope
     * @see #setScope(Range)
     */
    public Range getScope() {
        return scope;
    }

    /**
     * set scope.
     *
     * <p>
     * {@link #isMaxUsed()}, {@link #isMinUsed()} affect scope.
     * </p>
     *
     * @param scope
     *            scope
     *
     * @see #getScope()
     */
    public void setScope(Range scope) {
        Validate.notNull(scope, "scope is null");

        scope = checkRange(scope);

        final Range oldValue = this.scope;
        final float[] oldMajorTickValues = getMajorTickValues();
        final float[] oldMinorTickValues = getMinorTickValues();
        final float[] oldMajorTickLocations = getMajorTickLocations();
        final float[] oldMinorTickLocations = getMinorTickLocations();

        // Flagged ends override the incoming range. Example: with minMax [0, 100] and maxUsed on,
        // setScope([10, 50]) stores [10, 100].
        float sMax = (Float) scope.getMaximum();
        float sMin = (Float) scope.getMinimum();

        if (isMaxUsed()) {
            sMax = getMax();
        }
        if (isMinUsed()) {
            sMin = getMin();
        }

        // Range.between puts the smaller value first, so a pinned end that passes the other end
        // still yields an ordered range.
        this.scope = Range.between(sMin, sMax);

        firePropertyChange(SCOPE_PROPERTY, oldValue, this.scope);
        firePropertyChange(MAJOR_TICK_VALUES_PROPERTY, oldMajorTickValues, getMajorTickValues());
        firePropertyChange(MINOR_TICK_VALUES_PROPERTY, oldMinorTickValues, getMinorTickValues());
        firePropertyChange(MAJOR_TICK_LOCATIONS_PROPERTY, oldMajorTickLocations, getMajorTickLocations());
        firePropertyChange(MINOR_TICK_LOCATIONS_PROPERTY, oldMinorTickLocations, getMinorTickLocations());
    }

    /**
     * get min value of {@link #getScope()}.
     *
     * @return min value of scope
     * @see #setScope(Range)
     */
    public float getScopeMin() {
        return (Float) scope.getMinimum();
    }

    /**
     * get max value of {@link #getScope()}.
     *
     * @return max value of scope
     * @see #setScope(Range)
     */
    public float getScopeMax() {
        return (Float) scope.getMaximum();
    }

    /**
     * when true, scope's max is always equals to {@link #getMax()}.
     *
     * <p>
     * max is defined in {@link #getMinMax()}.
     * </p>
     *
     * @return true if scope's max equals minMax's max
     *
     * @see #setMaxUsed(boolean)
     */
    public boolean isMaxUsed() {
        return maxIsUsed;
    }

    /**
     * set max is used.
     *
     * @param used
     *            true if scope's max equals minMax's max
     *
     * @see #isMaxUsed()
     */
    public void setMaxUsed(boolean used) {

        final boolean oldValue = this.maxIsUsed;
        final float[] oldMajorTickValues = getMajorTickValues();
        final float[] oldMinorTickValues = getMinorTickValues();
        final float[] oldMajorTickLocations = getMajorTickLocations();
        final float[] oldMinorTickLocations = getMinorTickLocations();

        // The flag is set before setScope so that the call pins the max. Turning the flag off
        // leaves the current scope as it is.
        this.maxIsUsed = used;

        if (used) {
            // This needs minMax and scope already set. setScope fires its own scope and tick
            // events between the snapshot above and the events below.
            setScope(Range.between(getScopeMin(), getMax()));
        }

        firePropertyChange(MAX_USED_PROPERTY, oldValue, used);
        firePropertyChange(MAJOR_TICK_VALUES_PROPERTY, oldMajorTickValues, getMajorTickValues());
        firePropertyChange(MINOR_TICK_VALUES_PROPERTY, oldMinorTickValues, getMinorTickValues());
        firePropertyChange(MAJOR_TICK_LOCATIONS_PROPERTY, oldMajorTickLocations, getMajorTickLocations());
        firePropertyChange(MINOR_TICK_LOCATIONS_PROPERTY, oldMinorTickLocations, getMinorTickLocations());
    }

    /**
     * when true, scope's min is always equals to {@link #getMin()}.
     *
     * <p>
     * min is defined in {@link #getMinMax()}.
     * </p>
     *
     * @return true if scope's min equals minMax's min
     *
     * @see #setMinUsed(boolean)
     */
    public boolean isMinUsed() {
        return minIsUsed;
    }

    /**
     * set min is used.
     *
     * @param used
     *            true if scope's min equals minMax's min
     *
     * @see #isMinUsed()
     */
    public void setMinUsed(boolean used) {

        final boolean oldValue = this.minIsUsed;
        final float[] oldMajorTickValues = getMajorTickValues();
        final float[] oldMinorTickValues = getMinorTickValues();
        final float[] oldMajorTickLocations = getMajorTickLocations();
        final float[] oldMinorTickLocations = getMinorTickLocations();

        // Same order as setMaxUsed: the flag comes first so setScope pins the min to getMin.
        // Turning it off keeps the scope.
        this.minIsUsed = used;

        if (used) {
            setScope(Range.between(getMin(), getScopeMax()));
        }

        firePropertyChange(MIN_USED_PROPERTY, oldValue, used);
        firePropertyChange(MAJOR_TICK_VALUES_PROPERTY, oldMajorTickValues, getMajorTickValues());
        firePropertyChange(MINOR_TICK_VALUES_PROPERTY, oldMinorTickValues, getMinorTickValues());
        firePropertyChange(MAJOR_TICK_LOCATIONS_PROPERTY, oldMajorTickLocations, getMajorTickLocations());
        firePropertyChange(MINOR_TICK_LOCATIONS_PROPERTY, oldMinorTickLocations, getMinorTickLocations());
    }

    public boolean isMinorTicksEnabled() {
        return minorTicksEnabled;
    }

    /**
     * Only the flag event fires here; no tick value or location events are sent for this change.
     */
    public void setMinorTicksEnabled(boolean minorTicksEnabled) {
        final boolean oldValue = this.minorTicksEnabled;
        this.minorTicksEnabled = minorTicksEnabled;

        firePropertyChange(MINOR_TICKS_ENABLED_PROPERTY, oldValue, minorTicksEnabled);
    }

    /**
     * get ticks interval.
     *
     * @return ticks interval
     *
     * @see #setMajorTicksInterval(float)
     */
    public float getMajorTicksInterval() {
        return majorTicksInterval;
    }

    /**
     * set ticks interval.
     *
     * @param interval
     *            interval to be set
     *
     * @see #getMajorTicksInterval()
     */
    public void setMajorTicksInterval(float interval) {
        // NaN and infinite values are rejected, but zero and negative intervals pass these checks.
        Validate.isTrue(!Float.isNaN(interval), "interval is NaN");
        Validate.isTrue(!Float.isInfinite(interval), "interval is infinite");

        final float[] oldMajorTickValues = getMajorTickValues();
        final float[] oldMajorTickLocations = getMajorTickLocations();

        // This keeps minor no larger than major by lowering the minor interval first. While major
        // >= minor holds, the nested call does not call back here, since major still holds its
        // old, larger value. Example: major 10, minor 2, set major to 1, so minor becomes 1, then
        // major 1.
        if (interval < minorTicksInterval) {
            setMinorTicksInterval(interval);
        }

        final float oldValue = this.majorTicksInterval;
        this.majorTicksInterval = interval;

        firePropertyChange(MAJOR_TICKS_INTERVAL_PROPERTY, oldValue, interval);
        firePropertyChange(MAJOR_TICK_VALUES_PROPERTY, oldMajorTickValues, getMajorTickValues());
        firePropertyChange(MAJOR_TICK_LOCATIONS_PROPERTY, oldMajorTickLocations, getMajorTickLocations());
    }

    /**
     * get minor ticks interval.
     *
     * @return minor ticks interval.
     *
     * @see #setMinorTicksInterval(float)
     */
    public float getMinorTicksInterval() {
        return minorTicksInterval;
    }

    /**
     * set minor ticks interval.
     *
     * @param minorTickInterval
     *            interval to be set
     *
     * @see #getMinorTicksInterval()
     */
    public void setMinorTicksInterval(float minorTickInterval) {
        Validate.isTrue(!Float.isNaN(minorTickInterval), "interval is NaN");
        Validate.isTrue(!Float.isInfinite(minorTickInterval), "interval is infinite");

        final float[] oldMinorTickValues = getMinorTickValues();
        final float[] oldMinorTickLocations = getMinorTickLocations();

        // This keeps major no smaller than minor by raising the major interval first. Example:
        // major 5, minor 1, set minor to 8, so major becomes 8, then minor 8.
        if (majorTicksInterval < minorTickInterval) {
            setMajorTicksInterval(minorTickInterval);
        }

        final float oldValue = this.minorTicksInterval;
        this.minorTicksInterval = minorTickInterval;

        firePropertyChange(MINOR_TICKS_INTERVAL_PROPERTY, oldValue, minorTickInterval);
        firePropertyChange(MINOR_TICK_VALUES_PROPERTY, oldMinorTickValues, getMinorTickValues());
        firePropertyChange(MINOR_TICK_LOCATIONS_PROPERTY, oldMinorTickLocations, getMinorTickLocations());
    }

    /**
     * get tick baseValue.
     *
     *
     * @return ticks baseValue
     */
    public abstract float getBaselineValue();

    /**
     * The four tick getters are read before and after every change to build events, so each call
     * has to reflect the current fields.
     */
    public abstract float[] getMajorTickValues();

    public abstract float[] getMinorTickValues();

    public abstract float[] getMajorTickLocations();

    public abstract float[] getMinorTickLocations();

    /**
     * return value at location.
     *
     * @param location
     *            location
     * @return value
     *
     * @see #valueToLocation(float)
     */
    public abstract float locationToValue(float location);

    /**
     * return location at value.
     *
     * @param value
     *            value
     * @return location
     *
     * @see #locationToValue(float)
     */
    public abstract float valueToLocation(float value);

    /**
     * Whatever this returns replaces the incoming range in setMinMax and setScope. It has to hold
     * Float values, since the getters cast to Float.
     */
    protected abstract Range checkRange(Range range);

    /**
     * This is called only at the end of setMinMax, after minMax and the scope are in place.
     */
    protected abstract void updateIntervals();

    /*
     * IMPLEMENTS
     */

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        // The classes must match exactly, so instances of different subclasses never compare
        // equal, even with the same fields.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        final AxisModel rhs = (AxisModel) obj;
        return new EqualsBuilder().append(minMax, rhs.minMax).append(scope, rhs.scope).append(maxIsUsed, rhs.maxIsUsed)
                .append(minIsUsed, rhs.minIsUsed).append(minorTicksEnabled, rhs.minorTicksEnabled)
                .append(getMajorTicksInterval(), rhs.getMajorTicksInterval())
                .append(getMinorTicksInterval(), rhs.getMinorTicksInterval()).isEquals();
    }

    /**
     * This uses the same fields as equals, so equal axes get equal hash codes.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(minMax).append(scope).append(maxIsUsed).append(minIsUsed)
                .append(minorTicksEnabled).append(getMajorTicksInterval()).append(getMinorTicksInterval()).toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append(MIN_MAX_PROPERTY, minMax).append(SCOPE_PROPERTY, scope).append(MAX_USED_PROPERTY, maxIsUsed)
                .append(MIN_USED_PROPERTY, minIsUsed).append(MINOR_TICKS_ENABLED_PROPERTY, minorTicksEnabled).append(MAJOR_TICKS_INTERVAL_PROPERTY, getMajorTicksInterval())
                .append(MINOR_TICKS_INTERVAL_PROPERTY, getMinorTicksInterval()).toString();
    }
}
