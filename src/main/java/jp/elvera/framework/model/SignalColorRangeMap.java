/*
 * Keeps one color range per signal kind for a single series, creating each on first request
 * through a lazy cache and announcing every replacement as a property change. Reads take a read
 * lock and writes take a write lock. Because a first read also inserts into the cache, the cache
 * is synchronized as well. For the series selected on the platform, getColorRange matches the
 * returned scale type to that series' axis. save writes a kind's range to the series' settings
 * file, and a preference listener rewrites cached ranges when preference colors change.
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

/**
 * シグナルの種類ごとのカラースケールを保持するクラスです。
 */
public class SignalColorRangeMap extends PropertyChangeObservable {

	/**
	 * Property names fired by setColorRange, one per SignalKind.
	 */
	public static final String COLOR_RANGE_FOR_INTERMEDIATE_SIGNAL_PROPERTY = "colorRangeForIntermediateSignal";
	public static final String COLOR_RANGE_FOR_PROCESSED_SIGNAL_PROPERTY = "colorRangeForProcessedSignal";
	public static final String COLOR_RANGE_FOR_CH1_RAW_SIGNAL_PROPERTY = "colorRangeForCh1RawSignal";
	public static final String COLOR_RANGE_FOR_CH1_RESERVED_PROPERTY = "colorRangeForCh1Reserved";
	public static final String COLOR_RANGE_FOR_CH2_RAW_SIGNAL_PROPERTY = "colorRangeForCh2RawSignal";
	public static final String COLOR_RANGE_FOR_CH2_RESERVED_PROPERTY = "colorRangeForCh2Reserved";

	private static final String COLOR_RANGE_KEY_SUFFIX = ".colorRange";

	final String seriesId;
	/**
	 * Raw map from SignalKind to IColorRange; getting an absent kind makes SignalColorRangeFactory
	 * create and store it. ColorRangeChangeListener also walks it.
	 */
	final Map rangeCache;

	final static Logger logger = Logger.getLogger(SignalColorRangeMap.class.getName());

	private final ISeries series;

	/**
	 * ReentrantReadWriteLock lets the thread holding the write lock also take the read lock, so a
	 * listener fired from setColorRange may call getColorRange.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	private final Lock readLock = lock.readLock();
	private final Lock writeLock = lock.writeLock();

	public SignalColorRangeMap(ISeries series) {
		Validate.notNull(series, "series is null");

		rangeCache = LazyMap.lazyMap(new HashMap<>(5), new SignalColorRangeFactory(this));

		seriesId = series.getID();
		this.series = series;

		// Without a platform, preference manager or preference, no listener is registered and
		// preference color changes do not reach this map.
		SubioPlatform platform = SubioPlatform.getInstance();
		if (platform == null) {
			return;
		}
		IPreferenceManager manager = platform.getPreferenceManager();
		if (manager == null) {
			return;
		}
		IPlatformPreference preference = manager.getPlatformPreference();
		if (preference == null) {
			return;
		}

		preference.addPropertyChangeListener(new ColorRangeChangeListener(this));

	}

	public IColorRange getColorRangeForProcessedSignal() {
		return getColorRange(SignalKind.PROCESSED_SIGNAL);
	}

	public void setColorRangeForProcessedSignal(IColorRange colorRange) {
		setColorRange(SignalKind.PROCESSED_SIGNAL, colorRange);
	}

	public IColorRange getColorRangeForCh1RawSignal() {
		return getColorRange(SignalKind.CH1_RAW_SIGNAL);
	}

	public void setColorRangeForCh1RawSignal(IColorRange colorRange) {
		setColorRange(SignalKind.CH1_RAW_SIGNAL, colorRange);
	}

	public IColorRange getColorRangeForCh1Reserved() {
		return getColorRange(SignalKind.CH1_RESERVED);
	}

	public void setColorRangeForCh1Reserved(IColorRange colorRange) {
		setColorRange(SignalKind.CH1_RESERVED, colorRange);
	}

	public IColorRange getColorRangeForCh2RawSignal() {
		return getColorRange(SignalKind.CH2_RAW_SIGNAL);
	}

	public void setColorRangeForCh2RawSignal(IColorRange colorRange) {
		setColorRange(SignalKind.CH2_RAW_SIGNAL, colorRange);
	}

	public IColorRange getColorRangeForCh2Reserved() {
		return getColorRange(SignalKind.CH2_RESERVED);
	}

	public void setColorRangeForCh2Reserved(IColorRange colorRange) {
		setColorRange(SignalKind.CH2_RESERVED, colorRange);
	}

	public IColorRange getColorRange(final SignalKind signal) {
		readLock.lock();
		try {
			Validate.notNull(signal, "signal is null");

			if (seriesId == null) {
				return null;
			}

			IColorRange colorRange;
			// Several readers may hold the read lock together, and LazyMap.get stores a newly
			// created range, so the get is serialized on the map.
			synchronized (rangeCache) {
				colorRange = (IColorRange) rangeCache.get(signal);
			}
			if (colorRange == null) {
				return null;
			}

			// A range is checked against the axis only when this map's series is the selected one;
			// any other series gets the cached range as is.
			ISeries s = (ISeries) SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
			if (s == null) {
				return colorRange;
			}
			if (!seriesId.equals(s.getID())) {
				return colorRange;
			}

			SignalAxisModel axis = s.getSignalAxisMap().getAxis(signal);
			if (axis.isLog() == colorRange.isLogScale()) {
				return colorRange;
			}

			// C O L O R   S C A L E   A N D   A X I S   S C A L E   A R E   N O T   M A T C H E D
			// RETURN NEW COLOR RANGE WHOSE SCALE TYPE MATCHES THE AXIS
			if (colorRange instanceof RGBColorRange) {
				// The copy takes the axis' scale type and is not cached, so each call on a
				// mismatched axis creates a new object. An RGB range stays RGB, and any other type
				// becomes HSB.
				return new RGBColorRange(colorRange.getLowerValue(), colorRange.getLowerColor(),
						colorRange.getUpperValue(), colorRange.getUpperColor(),
						axis.isLog() ? ScaleType.LOG : ScaleType.LINEAR, colorRange.getAnchorValue(),
						colorRange.getAnchorColor());
			} else {
				return new HSBColorRange(colorRange.getLowerValue(), colorRange.getLowerColor(),
						colorRange.getUpperValue(), colorRange.getUpperColor(),
						axis.isLog() ? ScaleType.LOG : ScaleType.LINEAR, colorRange.getAnchorValue(),
						colorRange.getAnchorColor());
			}
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * カラースケールを設定します。
	 *
	 * @param kind シグナルの種類
	 * @param colorRange カラースケール
	 */
	public void setColorRange(SignalKind kind, IColorRange colorRange) {
		writeLock.lock();
		try {
			Validate.notNull(kind, "signal is null");
			Validate.notNull(colorRange, "colorRange is null");

			// put goes straight to the backing map without the factory, so old is null when the
			// kind was never read or set.
			IColorRange old = (IColorRange) rangeCache.put(kind, colorRange);

			String propertyName;
			switch (kind) {
			case PROCESSED_SIGNAL:
				propertyName = COLOR_RANGE_FOR_PROCESSED_SIGNAL_PROPERTY;
				break;
			case CH1_RAW_SIGNAL:
				propertyName = COLOR_RANGE_FOR_CH1_RAW_SIGNAL_PROPERTY;
				break;
			case CH1_RESERVED:
				propertyName = COLOR_RANGE_FOR_CH1_RESERVED_PROPERTY;
				break;
			case CH2_RAW_SIGNAL:
				propertyName = COLOR_RANGE_FOR_CH2_RAW_SIGNAL_PROPERTY;
				break;
			case CH2_RESERVED:
				propertyName = COLOR_RANGE_FOR_CH2_RESERVED_PROPERTY;
				break;
			case INTERMEDIATE_SIGNAL:
				propertyName = COLOR_RANGE_FOR_INTERMEDIATE_SIGNAL_PROPERTY;
				break;
			default:
				throw new IllegalArgumentException("Unknown SignalKind");
			}
			// Listeners run on this thread while the write lock is held, so reads from other
			// threads wait until they return.
			firePropertyChange(propertyName, old, colorRange);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * カラースケールの設定を保存します。
	 *
	 * @param kind シグナルの種類
	 */
	public void save(SignalKind kind) {
		Validate.notNull(kind, "signal is null");

		Runnable task = () -> {
			// The path is relative to IOUtils.FOLDER_SERIES; if its folder is missing, createFile
			// fails and the save is logged and dropped.
			Path path = Paths.get(IOUtils.FOLDER_SERIES, seriesId,
					kind == SignalKind.INTERMEDIATE_SIGNAL ? "intermediate-color.settings" : "series.settings");

			if (Files.notExists(path)) {
				try {
					Files.createFile(path);
				} catch (IOException e) {
					logger.log(Level.WARNING, "Failed to create " + path, e);
					return;
				}
			}

			FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new Configurations()
					.propertiesBuilder(path.toString());
			// With auto-save on, each setProperty below writes the file at once, so no explicit
			// save call follows.
			builder.setAutoSave(true);

			PropertiesConfiguration properties;
			try {
				properties = builder.getConfiguration();
			} catch (ConfigurationException e) {
				logger.log(Level.WARNING, "Failed to load " + path, e);
				return;
			}

			// Keys are prefixed with the kind's label, such as "Ch1 Raw
			// Signal.colorRange.lowerValue".
			Configuration subset = properties.subset(kind + COLOR_RANGE_KEY_SUFFIX);
			// The range comes from getColorRange, so it may be a scale-adjusted copy. Its values
			// are written for every kind. For the intermediate kind its colors are also written as
			// packed ARGB ints, together with an HSB flag.
			IColorRange colorRange = getColorRange(kind);
			subset.setProperty("lowerValue", colorRange.getLowerValue());
			subset.setProperty("anchorValue", colorRange.getAnchorValue());
			subset.setProperty("upperValue", colorRange.getUpperValue());
			if (kind == SignalKind.INTERMEDIATE_SIGNAL) {
				subset.setProperty("lowerColor", colorRange.getLowerColor().getRGB());
				subset.setProperty("anchorColor", colorRange.getAnchorColor().getRGB());
				subset.setProperty("upperColor", colorRange.getUpperColor().getRGB());
				subset.setProperty("hsb", (colorRange instanceof HSBColorRange));
			}
		};

		if (kind == SignalKind.INTERMEDIATE_SIGNAL) {
			// INTERMEDIATE SIGNAL SETTINGS ARE SAVED IN THE CALLING THREAD
			task.run();
		} else {
			// Other kinds are saved on a new thread. SignalAxisMap.SAVE_LOCK keeps that write from
			// running alongside other code holding the same lock, and the caller returns before
			// the file is written.
			new Thread(() -> {
				synchronized (SignalAxisMap.SAVE_LOCK) {
					task.run();
				}
			}).start();
		}
	}

	/**
	 * True when the series' intermediate signals carry a log base other than NONE.
	 */
	final boolean hasLogIntermediate() {
		return series != null
				&& series.getSampleSignalMap().getLogBase(SignalKind.INTERMEDIATE_SIGNAL) != ISampleSignalMap.LogBase.NONE;
	}

}
