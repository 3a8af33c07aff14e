/*
 * Keeps one IColorRange per SignalKind for a single series, announces replacements as property
 * changes, and saves a range's values to the series' settings file. A LazyMap with a
 * ColorRangeFactory fills a missing kind on first lookup. getColorRange returns the stored range
 * as it is unless this series is the one currently selected. In that case it checks the scale of
 * that series' matching axis, and if the scales differ it returns a new RGB or HSB range with the
 * axis's scale, leaving the stored one unchanged. Reads hold the read lock and also synchronize on
 * the map itself, while replacements hold the write lock. save writes the range's three values on
 * a background thread under SignalAxisMap.SAVE_LOCK, the same lock axis saves use.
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
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.preference.IPreferenceManager;
import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.collections4.map.LazyMap;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.Validate;

public class SignalColorRangeMap extends PropertyChangeObservable {
	/**
	 * @see #setColorRangeForProcessedSignal(IColorRange)
	 */
	public static final String COLOR_RANGE_FOR_PROCESSED_SIGNAL_PROPERTY = "colorRangeForProcessedSignal";

	/**
	 * @see #setColorRangeForCh1RawSignal(IColorRange)
	 */
	public static final String COLOR_RANGE_FOR_CH1_RAW_SIGNAL_PROPERTY = "colorRangeForCh1RawSignal";

	/**
	 * @see #setColorRangeForCh1Reserved(IColorRange)
	 */
	public static final String COLOR_RANGE_FOR_CH1_RESERVED_PROPERTY = "colorRangeForCh1Reserved";

	/**
	 * @see #setColorRangeForCh2RawSignal(IColorRange)
	 */
	public static final String COLOR_RANGE_FOR_CH2_RAW_SIGNAL_PROPERTY = "colorRangeForCh2RawSignal";

	/**
	 * @see #setColorRangeForCh2Reserved(IColorRange)
	 */
	public static final String COLOR_RANGE_FOR_CH2_RESERVED_PROPERTY = "colorRangeForCh2Reserved";

	/**
	 * Appended to the kind's string form to name the section of series.settings that holds one
	 * colour range.
	 */
	private static final String COLOR_RANGE_SUFFIX = ".colorRange";

	static final Logger LOGGER = Logger.getLogger(SignalColorRangeMap.class.getName());

	/** color ranges */
	final Map colorRanges;

	/**
	 * Captured once at construction. It is used for the selection check and for the file path, so
	 * this map keeps no reference to the series object.
	 */
	final String seriesId;

	/** lock */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Several threads can hold the read lock together, so on its own it does not protect LazyMap
	 * insertion on a lookup.
	 */
	private final Lock readLock = lock.readLock();
	private final Lock writeLock = lock.writeLock();

	public SignalColorRangeMap(ISeries series) {
		super();
		Validate.notNull(series, "series is null");
		// The map is built before any early return below, so the object works even when no
		// preference listener gets registered.
		colorRanges = LazyMap.lazyMap(new HashMap<SignalKind, IColorRange>(5), new ColorRangeFactory(this));
		seriesId = series.getID();
		SubioPlatform platform = SubioPlatform.getInstance();
		// Each of these checks stops the constructor quietly. The map then never hears about
		// platform preference changes.
		if (platform == null) {
			return;
		}
		IPreferenceManager preferenceManager = platform.getPreferenceManager();
		if (preferenceManager == null) {
			return;
		}
		IPlatformPreference preference = preferenceManager.getPlatformPreference();
		if (preference == null) {
			return;
		}
		preference.addPropertyChangeListener(new SignalColorRangeListener(this));
	}

	public IColorRange getColorRangeForProcessedSignal() {
		return getColorRange(SignalKind.PROCESSED_SIGNAL);
	}

	public void setColorRangeForProcessedSignal(final IColorRange colorRange) {
		setColorRange(SignalKind.PROCESSED_SIGNAL, colorRange);
	}

	public IColorRange getColorRangeForCh1RawSignal() {
		return getColorRange(SignalKind.CH1_RAW_SIGNAL);
	}

	public void setColorRangeForCh1RawSignal(final IColorRange colorRange) {
		setColorRange(SignalKind.CH1_RAW_SIGNAL, colorRange);
	}

	public IColorRange getColorRangeForCh1Reserved() {
		return getColorRange(SignalKind.CH1_RESERVED);
	}

	public void setColorRangeForCh1Reserved(final IColorRange colorRange) {
		setColorRange(SignalKind.CH1_RESERVED, colorRange);
	}

	public IColorRange getColorRangeForCh2RawSignal() {
		return getColorRange(SignalKind.CH2_RAW_SIGNAL);
	}

	public void setColorRangeForCh2RawSignal(final IColorRange colorRange) {
		setColorRange(SignalKind.CH2_RAW_SIGNAL, colorRange);
	}

	public IColorRange getColorRangeForCh2Reserved() {
		return getColorRange(SignalKind.CH2_RESERVED);
	}

	public void setColorRangeForCh2Reserved(final IColorRange colorRange) {
		setColorRange(SignalKind.CH2_RESERVED, colorRange);
	}

	/**
	 * 指定された測定信号に対するカラーマッピングを返します．
	 *
	 * @param signal
	 * @return
	 */
	public IColorRange getColorRange(final SignalKind signal) {
		readLock.lock();
		try {
			Validate.notNull(signal, "signal is null");
			// When the series had no ID at construction, every kind yields null.
			if (seriesId == null) {
				return null;
			}
			IColorRange colorRange;
			// Readers share the read lock, so this block is what serializes the lookup. A miss
			// makes the LazyMap insert into the HashMap.
			synchronized (colorRanges) {
				colorRange = (IColorRange) colorRanges.get(signal);
			}
			// A null from the lookup is passed on as null, without any scale check.
			if (colorRange == null) {
				return null;
			}
			ISeries currentSeries = (ISeries) SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
			// Ranges of a series that is not currently selected are returned exactly as stored.
			if (currentSeries == null || !seriesId.equals(currentSeries.getID())) {
				return colorRange;
			}
			// Takes the axis map's own lock while this map's read lock is held.
			SignalAxisModel axis = currentSeries.getSignalAxisMap().getAxis(signal);
			// The stored range is returned when the axis scale already matches. For example, if
			// the axis is log and the stored range is linear, the code below returns a copy with
			// ScaleType.LOG and the same lower, upper and anchor values and colours.
			if (axis.isLog() == colorRange.isLogScale()) {
				return colorRange;
			}
			// Any range that is not an RGBColorRange is rebuilt as an HSBColorRange. Each call
			// makes a new object, so callers should not rely on getting the same instance back.
			if (colorRange instanceof RGBColorRange) {
				return new RGBColorRange(colorRange.getLowerValue(), colorRange.getLowerColor(), colorRange.getUpperValue(),
						colorRange.getUpperColor(), axis.isLog() ? ScaleType.LOG : ScaleType.LINEAR, colorRange.getAnchorValue(),
						colorRange.getAnchorColor());
			} else {
				return new HSBColorRange(colorRange.getLowerValue(), colorRange.getLowerColor(), colorRange.getUpperValue(),
						colorRange.getUpperColor(), axis.isLog() ? ScaleType.LOG : ScaleType.LINEAR, colorRange.getAnchorValue(),
						colorRange.getAnchorColor());
			}
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * MT:このセッターはスレッドセーフ
	 *
	 * @param signal
	 * @param colorRange
	 */
	public void setColorRange(final SignalKind signal, final IColorRange colorRange) {
		writeLock.lock();
		try {
			Validate.notNull(signal, "signal is null");
			Validate.notNull(colorRange, "colorRange is null");
			// The old value is null when no range of this kind was created yet. It is reported as
			// the event's old value.
			final IColorRange oldColorRange = (IColorRange) colorRanges.put(signal, colorRange);
			final String fieldName;
			switch (signal) {
			case PROCESSED_SIGNAL:
				fieldName = SignalColorRangeMap.COLOR_RANGE_FOR_PROCESSED_SIGNAL_PROPERTY;
				break;
			case CH1_RAW_SIGNAL:
				fieldName = SignalColorRangeMap.COLOR_RANGE_FOR_CH1_RAW_SIGNAL_PROPERTY;
				break;
			case CH1_RESERVED:
				fieldName = SignalColorRangeMap.COLOR_RANGE_FOR_CH1_RESERVED_PROPERTY;
				break;
			case CH2_RAW_SIGNAL:
				fieldName = SignalColorRangeMap.COLOR_RANGE_FOR_CH2_RAW_SIGNAL_PROPERTY;
				break;
			case CH2_RESERVED:
				fieldName = SignalColorRangeMap.COLOR_RANGE_FOR_CH2_RESERVED_PROPERTY;
				break;
			default:
				throw new IllegalArgumentException("Unknown SignalKind");
			}
			// The event fires while the write lock is held. A listener on the same thread that
			// calls getColorRange will block, because a thread holding the write lock may take the
			// read lock.
			firePropertyChange(fieldName, oldColorRange, colorRange);
		} finally {
			writeLock.unlock();
		}
	}

	public void save(final SignalKind signal) {
		Validate.notNull(signal, "signal is null");

		// A new thread is started per call, and the caller does not wait for the write to finish.
		Thread t = new Thread(() -> {
			// Synchronizes on the same object as axis saves, so the two never read and rewrite
			// series.settings at once.
			synchronized (SignalAxisMap.SAVE_LOCK) {
			final Path path = Paths.get(IOUtils.FOLDER_SERIES, seriesId, "series.settings");
			// The file is created empty when absent so the builder can load it. A failure is
			// logged and the save is dropped.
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
			// With auto-save on, each setProperty below rewrites the file.
			builder.setAutoSave(true);
			final PropertiesConfiguration properties;
			try {
				properties = builder.getConfiguration();
			} catch (ConfigurationException ex) {
				LOGGER.log(Level.WARNING, "Failed to load " + path, ex);
				return;
			}
			final Configuration config = properties.subset(signal + COLOR_RANGE_SUFFIX);
			// This goes through getColorRange, so the values may come from a scale-adapted copy.
			// Only the three values are stored, not colours or scale type.
			final IColorRange colorRange = getColorRange(signal);
			config.setProperty("lowerValue", colorRange.getLowerValue());
			config.setProperty("anchorValue", colorRange.getAnchorValue());
			config.setProperty("upperValue", colorRange.getUpperValue());
			}
		});
		t.start();
	}
}
