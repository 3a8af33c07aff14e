/*
 * Keeps one SignalAxisModel per SignalKind for a series, creates each on first request and saves
 * it to the series' settings files. axisCache is a LazyMap whose transformer builds any missing
 * axis. getAxis, setAxis and removeAxis all go through one write lock, and setAxis fires the
 * property named for the kind. save writes both the log and the linear AxisModel of one kind as
 * properties. It does this on the caller's thread for the intermediate signal, and otherwise on a
 * new thread that holds SAVE_LOCK.
 */
package jp.elvera.framework.model;

import static jp.elvera.framework.model.SignalKind.CH1_RAW_SIGNAL;
import static jp.elvera.framework.model.SignalKind.CH1_RESERVED;
import static jp.elvera.framework.model.SignalKind.CH2_RAW_SIGNAL;
import static jp.elvera.framework.model.SignalKind.CH2_RESERVED;
import static jp.elvera.framework.model.SignalKind.INTERMEDIATE_SIGNAL;
import static jp.elvera.framework.model.SignalKind.PROCESSED_SIGNAL;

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

    public static final String AXIS_FOR_INTERMEDIATE_SIGNAL_PROPERTY = "axisForIntermediateSignal";

    public static final String AXIS_FOR_PROCESSED_SIGNAL_PROPERTY = "axisForProcessedSignal";

    public static final String AXIS_FOR_CH1_RAW_SIGNAL_PROPERTY = "axisForCh1RawSignal";

    public static final String AXIS_FOR_CH1_RESERVED_PROPERTY = "axisForCh1Reserved";

    public static final String AXIS_FOR_CH2_RAW_SIGNAL_PROPERTY = "axisForCh2RawSignal";

    public static final String AXIS_FOR_CH2_RESERVED_PROPERTY = "axisForCh2Reserved";

    /**
     * Appended to the kind's string form to make the key prefix, so a setting ends up under a key
     * such as <kind>.axis.linear.max.
     */
    private static final String AXIS_SUFFIX = ".axis";

    private static final String LOG_KEY = "log";

    private static final String LINEAR_KEY = "linear";

    static final Logger logger = Logger.getLogger(SignalAxisMap.class.getName());

    // Background saves of axes and of colour ranges (SignalColorRangeMap) rewrite the same
    // series.settings, so they all run under this lock.
    static final Object SAVE_LOCK = new Object();

    /**
     * On get, LazyMap fills a missing kind through SignalAxisModelTransformer and stores the
     * result. Each kind then keeps that one instance until removeAxis or setAxis replaces it.
     */
    private final Map axisCache;

    /**
     * save reads the series ID inside its runnable, which may run on a background thread after
     * save has returned; dispose sets this field to null.
     */
    ISeries series;


    public SignalAxisMap(final ISeries series) {

        Validate.notNull(series, "series is null");

        this.series = series;

        axisCache = LazyMap.lazyMap(new HashMap<>(5), new SignalAxisModelTransformer(this));
    }


    /**
     * Each typed getter and setter delegates to getAxis or setAxis, so each setter fires the
     * AXIS_FOR_* property of its own kind.
     */
    public SignalAxisModel getAxisForProcessedSignal() {
        return getAxis(PROCESSED_SIGNAL);
    }


    public void setAxisForProcessedSignal(final SignalAxisModel logLinearModel) {
        setAxis(PROCESSED_SIGNAL, logLinearModel);
    }

    public SignalAxisModel getAxisForCh1RawSignal() {
        return getAxis(CH1_RAW_SIGNAL);
    }

    public void setAxisForCh1RawSignal(final SignalAxisModel logLinearModel) {
        setAxis(CH1_RAW_SIGNAL, logLinearModel);
    }

    public SignalAxisModel getAxisForCh1Reserved() {
        return getAxis(CH1_RESERVED);
    }

    public void setAxisForCh1Reserved(final SignalAxisModel logLinearModel) {
        setAxis(CH1_RESERVED, logLinearModel);
    }

    public SignalAxisModel getAxisForCh2RawSignal() {
        return getAxis(CH2_RAW_SIGNAL);
    }

    public void setAxisForCh2RawSignal(final SignalAxisModel logLinearModel) {
        setAxis(CH2_RAW_SIGNAL, logLinearModel);
    }

    public SignalAxisModel getAxisForCh2Reserved() {
        return getAxis(CH2_RESERVED);
    }

    public void setAxisForCh2Reserved(final SignalAxisModel logLinearModel) {
        setAxis(CH2_RESERVED, logLinearModel);
    }


    /**
     * Guard axisCache: getAxis, removeAxis and setAxis take the write lock, since a get can insert.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Only this write lock is ever taken and the read lock goes unused, so getAxis calls from
     * different threads wait for each other.
     */
    private final Lock writeLock = rwLock.writeLock();


    public SignalAxisModel getAxis(final SignalKind signal) {

        // The lock is taken before validating, so a null signal throws NullPointerException from
        // Validate inside the try, and the finally still unlocks.
        writeLock.lock();
        try {

            Validate.notNull(signal, "signal is null");

            return (SignalAxisModel) axisCache.get(signal);

        } finally {
            writeLock.unlock();
        }

    }


    /**
     * Takes the write lock. The next getAxis for this kind builds a fresh axis through the transformer.
     */
    public void removeAxis(final SignalKind signal) {
        Validate.notNull(signal, "signal is null");
        writeLock.lock();
        try {
            axisCache.remove(signal);
        } finally {
            writeLock.unlock();
        }
    }


    public void setAxis(final SignalKind signal, final SignalAxisModel axis) {

        writeLock.lock();

        try {

            Validate.notNull(signal, "signal is null");
            Validate.notNull(axis, "axis is null");

            // put does not invoke the transformer, so oldValue is null when this kind was never
            // read or set, and the event then reports null as the old axis.
            final SignalAxisModel oldValue = (SignalAxisModel) axisCache.put(signal, axis);

            final String propName;

            // Each listed kind maps to its own property name; any other kind throws
            // IllegalArgumentException.
            switch (signal) {
                case INTERMEDIATE_SIGNAL:
                    propName = AXIS_FOR_INTERMEDIATE_SIGNAL_PROPERTY;
                    break;
                case PROCESSED_SIGNAL:
                    propName = AXIS_FOR_PROCESSED_SIGNAL_PROPERTY;
                    break;
                case CH1_RAW_SIGNAL:
                    propName = AXIS_FOR_CH1_RAW_SIGNAL_PROPERTY;
                    break;
                case CH1_RESERVED:
                    propName = AXIS_FOR_CH1_RESERVED_PROPERTY;
                    break;
                case CH2_RAW_SIGNAL:
                    propName = AXIS_FOR_CH2_RAW_SIGNAL_PROPERTY;
                    break;
                case CH2_RESERVED:
                    propName = AXIS_FOR_CH2_RESERVED_PROPERTY;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown SignalKind");
            }

            // Listeners run while the write lock is held. ReentrantReadWriteLock lets the same
            // thread take the write lock again, so getAxis from a listener works.
            firePropertyChange(propName, oldValue, axis);

        } finally {
            writeLock.unlock();
        }

    }


    // Intermediate-signal axes are saved synchronously, others on a background thread
    public void save(final SignalKind signal) {
        Validate.notNull(signal, "signal is null");
        final Runnable runnable = () -> {
            // The file lives under FOLDER_SERIES/<series ID>/. Intermediate axes get their own
            // intermediate-axis.settings, and every other kind shares series.settings.
            final Path settingsFile = Paths.get(IOUtils.FOLDER_SERIES, series.getID(),
                    signal == INTERMEDIATE_SIGNAL ? "intermediate-axis.settings" : "series.settings");
            // The file is created empty so the builder has something to load. If creation fails,
            // for example because the series folder is missing, the failure is logged and the save
            // is skipped.
            if (Files.notExists(settingsFile)) {
                try {
                    Files.createFile(settingsFile);
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Failed to create " + settingsFile, e);
                    return;
                }
            }
            final FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new Configurations().propertiesBuilder(settingsFile.toString());
            // With auto-save on, each setProperty below writes the file back, so the runnable
            // never saves the builder explicitly.
            builder.setAutoSave(true);
            PropertiesConfiguration config;
            try {
                config = builder.getConfiguration();
            } catch (final ConfigurationException e) {
                logger.log(Level.WARNING, "Failed to load " + settingsFile, e);
                return;
            }
            // Writes through the subset land in config under the prefix, giving keys such as
            // <kind>.axis.log, <kind>.axis.log.max and <kind>.axis.linear.min.
            final Configuration signalConfig = config.subset(signal + AXIS_SUFFIX);
            // The axis is read when the runnable runs, not when save was called. A background save
            // therefore stores the axis current at that moment, built through the transformer if
            // none is cached.
            final SignalAxisModel axis = getAxis(signal);
            signalConfig.setProperty("log", axis.isLog());
            for (final String propName : new String[] { LOG_KEY, LINEAR_KEY }) {
                final AxisModel axisModel = LOG_KEY.equals(propName) ? axis.getLogModel() : axis.getLinearModel();
                final Configuration modelConfig = signalConfig.subset(propName);
                modelConfig.setProperty("maxUsed", axisModel.isMaxUsed());
                modelConfig.setProperty("minUsed", axisModel.isMinUsed());
                modelConfig.setProperty("minorTicksEnabled", axisModel.isMinorTicksEnabled());
                modelConfig.setProperty("max", axisModel.getMax());
                modelConfig.setProperty("min", axisModel.getMin());
                modelConfig.setProperty("scopeMax", axisModel.getScopeMax());
                modelConfig.setProperty("scopeMin", axisModel.getScopeMin());
                modelConfig.setProperty("majorTicksInterval", axisModel.getMajorTicksInterval());
                modelConfig.setProperty("minorTicksInterval", axisModel.getMinorTicksInterval());
            }
        };
        // Every non-intermediate save starts its own thread. SAVE_LOCK keeps their writes from
        // overlapping with each other and with colour-range saves, but it does not order them, so
        // two quick saves may reach the file in either order.
        if (signal == INTERMEDIATE_SIGNAL) {
            runnable.run();
        } else {
            new Thread(() -> {
                synchronized (SAVE_LOCK) {
                    runnable.run();
                }
            }).start();
        }
    }

    /**
     * Only drops the series reference; the cached axes stay in axisCache.
     */
    public void dispose() {
        series = null;
    }

}
