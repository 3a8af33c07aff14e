/*
 * Keeps one SignalAxisModel per SignalKind for a single series and stores each axis setting in
 * that series' settings file. A LazyMap backed by a SignalAxisModelTransformer creates a missing
 * axis the first time its kind is looked up. setAxis replaces an entry and announces it as a
 * property change whose name comes from the kind. Lookups, replacements and removals all take the
 * write side of one ReentrantReadWriteLock, so even two lookups exclude each other. save copies
 * the current axis of one kind into series.settings on a new thread, holding the static SAVE_LOCK
 * that SignalColorRangeMap also uses.
 */
package jp.elvera.framework.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.io.IOUtils;

import org.apache.commons.collections4.map.LazyMap;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.Validate;

public class SignalAxisMap extends PropertyChangeObservable {
	/**
	 * @see #setAxisForProcessedSignal(SignalAxisModel)
	 */
	public static final String AXIS_FOR_PROCESSED_SIGNAL_PROPERTY = "axisForProcessedSignal";

	/**
	 * @see #setAxisForCh1RawSignal(SignalAxisModel)
	 */
	public static final String AXIS_FOR_CH1_RAW_SIGNAL_PROPERTY = "axisForCh1RawSignal";

	/**
	 * @see #setAxisForCh1Reserved(SignalAxisModel)
	 */
	public static final String AXIS_FOR_CH1_RESERVED_PROPERTY = "axisForCh1Reserved";

	/**
	 * @see #setAxisForCh2RawSignal(SignalAxisModel)
	 */
	public static final String AXIS_FOR_CH2_RAW_SIGNAL_PROPERTY = "axisForCh2RawSignal";

	/**
	 * @see #setAxisForCh2Reserved(SignalAxisModel)
	 */
	public static final String AXIS_FOR_CH2_RESERVED_PROPERTY = "axisForCh2Reserved";

	/**
	 * Appended to the kind's string form to name the section of series.settings that holds one
	 * axis.
	 */
	private static final String AXIS_SUFFIX = ".axis";

	/**
	 * "log" is used twice: as the flag stored directly in the section and as the name of the log
	 * model's subsection. For a section S.axis, the file gets S.axis.log for the flag, plus keys
	 * such as S.axis.log.max and S.axis.linear.max.
	 */
	private static final String LOG_KEY = "log";
	private static final String LINEAR_KEY = "linear";

	/**
	 * Package-visible, so other classes in the package can log under this class's name.
	 */
	static final Logger LOGGER = Logger.getLogger(SignalAxisMap.class.getName());

	/** axis */
	private final Map axisModels;

	/** series */
	ISeries series;

	/** lock */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Only the write side is ever taken, because LazyMap.get can insert an entry.
	 */
	private final Lock writeLock = lock.writeLock();

	// Background saves of axes and of colour ranges (SignalColorRangeMap) rewrite the same
	// series.settings, so they all run under this lock.
	static final Object SAVE_LOCK = new Object();

	public SignalAxisMap(final ISeries series) {
		super();
		Validate.notNull(series, "series is null");
		this.series = series;
		// Both arguments are non-null at this point: the check above throws before anything is
		// assigned.
		axisModels = LazyMap.lazyMap(new HashMap<SignalKind, SignalAxisModel>(5),
				new SignalAxisModelTransformer(this));
	}

	public SignalAxisModel getAxisForProcessedSignal() {
		return getAxis(SignalKind.PROCESSED_SIGNAL);
	}

	public void setAxisForProcessedSignal(final SignalAxisModel axis) {
		setAxis(SignalKind.PROCESSED_SIGNAL, axis);
	}

	public SignalAxisModel getAxisForCh1RawSignal() {
		return getAxis(SignalKind.CH1_RAW_SIGNAL);
	}

	public void setAxisForCh1RawSignal(final SignalAxisModel axis) {
		setAxis(SignalKind.CH1_RAW_SIGNAL, axis);
	}

	public SignalAxisModel getAxisForCh1Reserved() {
		return getAxis(SignalKind.CH1_RESERVED);
	}

	public void setAxisForCh1Reserved(final SignalAxisModel axis) {
		setAxis(SignalKind.CH1_RESERVED, axis);
	}

	public SignalAxisModel getAxisForCh2RawSignal() {
		return getAxis(SignalKind.CH2_RAW_SIGNAL);
	}

	public void setAxisForCh2RawSignal(final SignalAxisModel axis) {
		setAxis(SignalKind.CH2_RAW_SIGNAL, axis);
	}

	public SignalAxisModel getAxisForCh2Reserved() {
		return getAxis(SignalKind.CH2_RESERVED);
	}

	public void setAxisForCh2Reserved(final SignalAxisModel axis) {
		setAxis(SignalKind.CH2_RESERVED, axis);
	}

	/**
	 * The write lock is needed even for a read, because on a miss LazyMap.get stores a freshly
	 * created model in the plain HashMap. Each call therefore returns the same instance until that
	 * kind is replaced or removed.
	 */
	public SignalAxisModel getAxis(final SignalKind signal) {
		writeLock.lock();
		try {
			Validate.notNull(signal, "signal is null");
			return (SignalAxisModel) axisModels.get(signal);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * After removal, the next getAxis for this kind builds a fresh model through the transformer
	 * instead of returning null.
	 */
	public void removeAxis(final SignalKind signal) {
		Validate.notNull(signal, "signal is null");
		writeLock.lock();
		try {
			axisModels.remove(signal);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * MT:このセッターはスレッドセーフ
	 *
	 * @param signal
	 * @param axis
	 */
	public void setAxis(final SignalKind signal, final SignalAxisModel axis) {
		writeLock.lock();
		try {
			Validate.notNull(signal, "signal is null");
			Validate.notNull(axis, "axis is null");
			// The put happens before the kind is mapped to a property name. The old value is null
			// when no axis of this kind was created yet.
			final SignalAxisModel oldAxis = (SignalAxisModel) axisModels.put(signal, axis);

			final String fieldName;
			switch (signal) {
			case PROCESSED_SIGNAL:
				fieldName = AXIS_FOR_PROCESSED_SIGNAL_PROPERTY;
				break;
			case CH1_RAW_SIGNAL:
				fieldName = AXIS_FOR_CH1_RAW_SIGNAL_PROPERTY;
				break;
			case CH1_RESERVED:
				fieldName = AXIS_FOR_CH1_RESERVED_PROPERTY;
				break;
			case CH2_RAW_SIGNAL:
				fieldName = AXIS_FOR_CH2_RAW_SIGNAL_PROPERTY;
				break;
			case CH2_RESERVED:
				fieldName = AXIS_FOR_CH2_RESERVED_PROPERTY;
				break;
			default:
				throw new IllegalArgumentException("Unknown SignalKind");
			}
			// The event fires while the write lock is still held. A listener on the same thread
			// can call getAxis again, because the lock is reentrant.
			firePropertyChange(fieldName, oldAxis, axis);
		} finally {
			writeLock.unlock();
		}
	}

	public void save(final SignalKind signal) {
		Validate.notNull(signal, "signal is null");

		// A new thread is started on every call and nothing waits for it, so save returns before
		// the file is written.
		Thread t = new Thread(() -> {
			synchronized (SAVE_LOCK) {
				final Path path = Paths.get(IOUtils.FOLDER_SERIES, series.getID(), "series.settings");
				// The file is created empty when absent, so the properties builder has a file to
				// load and later save to.
				if (Files.notExists(path)) {
					try {
						Files.createFile(path);
					} catch (IOException ex) {
						LOGGER.log(Level.WARNING, "Failed to create " + path, ex);
						return;
					}
				}
				final FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new Configurations()
						.propertiesBuilder(path.toString());
				// With auto-save on, every setProperty below, including those made through
				// subsets, writes the whole file again.
				builder.setAutoSave(true);
				final PropertiesConfiguration properties;
				try {
					properties = builder.getConfiguration();
				} catch (ConfigurationException ex) {
					LOGGER.log(Level.WARNING, "Failed to load " + path, ex);
					return;
				}
				final Configuration config = properties.subset(signal + AXIS_SUFFIX);
				// This takes the map's write lock from the background thread. If the kind was
				// removed meanwhile, it stores a newly created default axis.
				final SignalAxisModel axis = getAxis(signal);
				config.setProperty(LOG_KEY, axis.isLog());
				// Both the log and the linear model are written, whichever one is active, so
				// switching scale later keeps the settings of each.
				for (final String key : new String[] { LOG_KEY, LINEAR_KEY }) {
					final AxisModel model;
					if (LOG_KEY.equals(key)) {
						model = axis.getLogModel();
					} else {
						model = axis.getLinearModel();
					}
					final Configuration c = config.subset(key);
					c.setProperty("maxUsed", model.isMaxUsed());
					c.setProperty("minUsed", model.isMinUsed());
					c.setProperty("minorTicksEnabled", model.isMinorTicksEnabled());
					c.setProperty("max", model.getMax());
					c.setProperty("min", model.getMin());
					c.setProperty("scopeMax", model.getScopeMax());
					c.setProperty("scopeMin", model.getScopeMin());
					c.setProperty("majorTicksInterval", model.getMajorTicksInterval());
					c.setProperty("minorTicksInterval", model.getMinorTicksInterval());
				}
			}
		});
		t.start();
	}

	/**
	 * インスタンスを破棄します．
	 */
	public void dispose() {
		// Only the series reference is released. The map and its axes stay in place.
		series = null;
	}
}
