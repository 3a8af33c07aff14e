/*
 * Pairs a linear and a log axis model and exposes one of them as the active axis, chosen by the
 * log flag. Almost every getter and setter delegates to the active model, so the inactive one
 * keeps its own settings until the flag switches back. Changes inside either model are passed on
 * to this object's listeners with this object as the source, including changes to the inactive
 * model. setLog reports a switch as one property change per delegated property, comparing the
 * models before and after. Title and subtitle are any objects, shown through their toString.
 */
package jp.elvera.framework.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SignalAxisModel extends PropertyChangeObservable implements Cloneable {
	public static final String TITLE_PROPERTY = "title";
	public static final String SUB_TITLE_PROPERTY = "subTitle";

	/**
	 * Assigned only in the constructor, so the forwarding listener attached there stays on these
	 * exact instances.
	 */
	private LinearAxisModel linearModel;
	private LogAxisModel logModel;

	/**
	 * Chooses the active model: true selects logModel, false selects linearModel.
	 */
	private boolean log;

	/**
	 * Stored as an object rather than text. getTitleLabel turns it into text for display.
	 */
	protected Object title;

	protected Object subTitle;

	/**
	 * Both models must be non-null, since listeners are attached to them.
	 */
	public SignalAxisModel(LinearAxisModel linearModel, LogAxisModel logModel, boolean log, Object title, Object subTitle) {
		super();
		this.linearModel = linearModel;
		this.logModel = logModel;

		this.log = log;
		this.title = title;
		this.subTitle = subTitle;

		// Builds a new event with this object as the source. It then calls every listener
		// registered here directly, instead of going through firePropertyChange.
		PropertyChangeListener listener = e -> {
			PropertyChangeEvent e2 = new PropertyChangeEvent(SignalAxisModel.this, e.getPropertyName(), e.getOldValue(),
					e.getNewValue());
			for (PropertyChangeListener l : getPropertyChangeListeners()) {
				l.propertyChange(e2);
			}
		};
		this.linearModel.addPropertyChangeListener(listener);
		this.logModel.addPropertyChangeListener(listener);
	}

	public SignalAxisModel(LinearAxisModel linearModel, LogAxisModel logModel, boolean log, Object title) {
		// The subtitle defaults to the empty string, which getSubTitleLabel shows as nothing.
		this(linearModel, logModel, log, title, "");
	}

	private AxisModel getActiveModel() {
		if (log) {
			return logModel;
		}
		return linearModel;
	}

	public LinearAxisModel getLinearModel() {
		return linearModel;
	}

	public LogAxisModel getLogModel() {
		return logModel;
	}

	@Override
	public Object clone() {
		// Each model is copied field by field through its builder. The copies are new objects,
		// while the title and subtitle references are shared with this instance.
		LinearAxisModel linearCopy = new LinearAxisModel.Builder(linearModel.getMinMax()).scope(linearModel.getScope())
				.maxUsed(linearModel.isMaxUsed()).minUsed(linearModel.isMinUsed())
				.majorTicksInterval(linearModel.getMajorTicksInterval())
				.minorTicksInterval(linearModel.getMinorTicksInterval())
				.minorTicksEnabled(linearModel.isMinorTicksEnabled()).build();
		LogAxisModel logCopy = new LogAxisModel.Builder(logModel.getMinMax()).scope(logModel.getScope())
				.maxUsed(logModel.isMaxUsed()).minUsed(logModel.isMinUsed())
				.majorTicksInterval(logModel.getMajorTicksInterval()).minorTicksInterval(logModel.getMinorTicksInterval())
				.minorTicksEnabled(logModel.isMinorTicksEnabled()).build();
		// The new instance attaches its own forwarding listener to the copies. Listeners
		// registered on this instance are not carried over.
		return new SignalAxisModel(linearCopy, logCopy, log, title, subTitle);
	}

	/**
	 * @return minimum, maximum
	 */
	public Range getMinMax() {
		return getActiveModel().getMinMax();
	}

	public float getMin() {
		return getActiveModel().getMin();
	}

	public float getMax() {
		return getActiveModel().getMax();
	}

	/**
	 * スコープ範囲の上下両端の値を返します．
	 *
	 * @return scope minValue, maxValue
	 */
	public Range getScope() {
		return getActiveModel().getScope();
	}

	public float getScopeMin() {
		return getActiveModel().getScopeMin();
	}

	public float getScopeMax() {
		return getActiveModel().getScopeMax();
	}

	public boolean isMaxUsed() {
		return getActiveModel().isMaxUsed();
	}

	public boolean isMinUsed() {
		return getActiveModel().isMinUsed();
	}

	public boolean isMinorTicksEnabled() {
		return getActiveModel().isMinorTicksEnabled();
	}

	public float getMajorTicksInterval() {
		return getActiveModel().getMajorTicksInterval();
	}

	public float getMinorTicksInterval() {
		return getActiveModel().getMinorTicksInterval();
	}

	public float[] getMajorTickValues() {
		return getActiveModel().getMajorTickValues();
	}

	public float[] getMinorTickValues() {
		return getActiveModel().getMinorTickValues();
	}

	public float[] getMajorTickLocations() {
		return getActiveModel().getMajorTickLocations();
	}

	public float[] getMinorTickLocations() {
		return getActiveModel().getMinorTickLocations();
	}

	public float locationToValue(final float location) {
		return getActiveModel().locationToValue(location);
	}

	public float valueToLocation(final float value) {
		return getActiveModel().valueToLocation(value);
	}

	public boolean isLog() {
		return log;
	}

	public float getBaselineValue() {
		return getActiveModel().getBaselineValue();
	}

	public void setMinorTicksEnabled(final boolean enabled) {
		getActiveModel().setMinorTicksEnabled(enabled);
	}

	public void setMinUsed(final boolean enabled) {
		getActiveModel().setMinUsed(enabled);
	}

	public void setMaxUsed(final boolean enabled) {
		getActiveModel().setMaxUsed(enabled);
	}

	public void setMinMax(final Range range) {
		getActiveModel().setMinMax(range);
	}

	/**
	 * @param range
	 */
	public void setScope(final Range range) {
		getActiveModel().setScope(range);
	}

	public void setLog(final boolean log) {
		// The old model must be read before the flag changes. If log is set to its current value,
		// old and new are the same model and every event carries equal values.
		AxisModel oldModel = getActiveModel();

		this.log = log;

		AxisModel newModel = getActiveModel();

		// For example, switching from a linear scope of 0..100 to a log scope of 1..1000 sends
		// "scope" with old 0..100 and new 1..1000.
		firePropertyChange("scope", oldModel.getScope(), newModel.getScope());

		firePropertyChange("minMax", oldModel.getMinMax(), newModel.getMinMax());

		firePropertyChange("maxUsed", oldModel.isMaxUsed(), newModel.isMaxUsed());

		firePropertyChange("minUsed", oldModel.isMinUsed(), newModel.isMinUsed());

		firePropertyChange("minorTicksEnabled", oldModel.isMinorTicksEnabled(),
				newModel.isMinorTicksEnabled());

		firePropertyChange("majorTicksInterval", Float.valueOf(oldModel.getMajorTicksInterval()),
				Float.valueOf(newModel.getMajorTicksInterval()));

		firePropertyChange("minorTicksInterval", Float.valueOf(oldModel.getMinorTicksInterval()),
				Float.valueOf(newModel.getMinorTicksInterval()));

		firePropertyChange("majorTickValues", oldModel.getMajorTickValues(),
				newModel.getMajorTickValues());

		firePropertyChange("minorTickValues", oldModel.getMinorTickValues(),
				newModel.getMinorTickValues());

		firePropertyChange("majorTickLocations", oldModel.getMajorTickLocations(),
				newModel.getMajorTickLocations());

		firePropertyChange("minorTickLocations", oldModel.getMinorTickLocations(),
				newModel.getMinorTickLocations());
	}

	public void setMajorTicksInterval(final float interval) {
		getActiveModel().setMajorTicksInterval(interval);
	}

	public void setMinorTicksInterval(final float interval) {
		getActiveModel().setMinorTicksInterval(interval);
	}

	public Object getTitle() {
		return title;
	}

	public void setTitle(final Object title) {
		final Object oldTitle = this.title;
		this.title = title;
		firePropertyChange(TITLE_PROPERTY, oldTitle, title);
	}

	/**
	 * Gives "" both for a null title and for a toString that returns null.
	 */
	public String getTitleLabel() {
		if (title == null) {
			return "";
		}
		String titleString = title.toString();
		if (titleString == null) {
			return "";
		}
		return titleString;

	}

	public Object getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(final Object subTitle) {
		final Object oldSubTitle = this.subTitle;
		this.subTitle = subTitle;
		firePropertyChange(SUB_TITLE_PROPERTY, oldSubTitle, subTitle);
	}

	public String getSubTitleLabel() {
		if (subTitle == null) {
			return "";
		}
		String subTitleString = subTitle.toString();
		if (subTitleString == null) {
			return "";
		}
		return subTitleString;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Only the exact same class matches, so an instance of a subclass is never equal to this
		// class.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		final SignalAxisModel rhs = (SignalAxisModel) obj;
		return new EqualsBuilder().append(linearModel, rhs.linearModel).append(logModel, rhs.logModel)
				.append(log, rhs.log).append(title, rhs.title).append(subTitle, rhs.subTitle).isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same five fields as equals, so equal models hash alike.
		return new HashCodeBuilder(17, 37).append(linearModel).append(logModel).append(log).append(title)
				.append(subTitle).toHashCode();
	}
}
