/*
 * Holds the application-wide platform singleton: it records which implementation classes to use
 * for the main frame and each manager, creates them by reflection in a fixed order when startup
 * runs, and then copies the system proxy settings into JVM properties. The class setters and
 * listener registration throw once the initialized flag is set at the end of startup, so they must
 * be called before it completes. Each startup stage reports progress to load-state listeners, and
 * each accepted class change is announced as a property change. Version information is read
 * separately, by a static method, from the manifests on the classpath.
 */
package jp.elvera.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.event.EventListenerList;

import jp.elvera.framework.event.LoadStateEvent;
import jp.elvera.framework.event.LoadStateListener;
import jp.elvera.framework.license.PluginReader;
import jp.elvera.framework.model.DefaultBiologicalTableManager;
import jp.elvera.framework.model.DefaultOrganismManager;
import jp.elvera.framework.model.DefaultSeriesManager;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IOrganismManager;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.RegionManagerImpl;
import jp.elvera.framework.model.SubioVersion;
import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.plugin.IPluginManager;
import jp.elvera.framework.preference.DefaultPreferenceManager;
import jp.elvera.framework.preference.IPreferenceManager;
import jp.elvera.framework.ui.ComponentMap;

import org.apache.commons.lang3.StringUtils;

public final class SubioPlatform extends PropertyChangeObservable {

    private static final Logger logger = Logger.getLogger(SubioPlatform.class.getName());

    /**
     * Property names that the matching setters pass to firePropertyChange, so observers can tell
     * which implementation class was replaced.
     */
    public static final String MAIN_FRAME_CLASS_PROPERTY = "mainFrameClass";
    public static final String SERIES_MANAGER_CLASS_PROPERTY = "seriesManagerClass";
    public static final String PLUGIN_MANAGER_CLASS_PROPERTY = "pluginManagerClass";
    public static final String ORGANISM_MANAGER_CLASS_PROPERTY = "organismManagerClass";
    public static final String BIOLOGICAL_TABLE_MANAGER_CLASS_PROPERTY = "biologicalTableManagerClass";
    public static final String PREFERENCE_MANAGER_CLASS_PROPERTY = "preferenceManagerClass";

    /**
     * Created eagerly when the class is initialized; the private constructor means getInstance
     * always hands out this one object.
     */
    private static final SubioPlatform instance = new SubioPlatform();
    /**
     * Becomes true only as the last step before the LOADED event, so it stays false if any startup
     * stage throws and the setters remain usable after a failed startup.
     */
    private boolean initialized = false;

    // メインフレームのクラス
    private Class mainFrameClass = JFrame.class;
    /**
     * Default implementation classes; each may be replaced through its setter before startup and
     * is instantiated through its no-arg constructor.
     */
    private Class seriesManagerClass = DefaultSeriesManager.class;
    private Class pluginManagerClass = DefaultPluginManager.class;
    private Class organismManagerClass = DefaultOrganismManager.class;
    private Class biologicalTableManagerClass = DefaultBiologicalTableManager.class;
    private Class preferenceManagerClass = DefaultPreferenceManager.class;

    /**
     * Instances created by startup; each is null until its stage has run, so the getters return
     * null before startup.
     */
    private JFrame mainFrame;
    private ISeriesManager seriesManager;
    private IPluginManager pluginManager;
    private IOrganismManager organismManager;
    private IBiologicalTableManager biologicalTableManager;
    private IPreferenceManager preferenceManager;
    /**
     * Created in the constructor rather than by startup, so it is usable before initialization.
     */
    private final ComponentMap componentMap;
    /**
     * Stores load-state listeners as alternating class/listener entries, which
     * fireLoadStateChanged reads back in pairs.
     */
    private final EventListenerList listenerList = new EventListenerList();

    // プロキシ判定に使うURL
    private static final String HTTP_URL = "http://www.proxy-check.example";
    /**
     * Passed to the default ProxySelector only to ask which proxy would serve a request of that
     * scheme; selecting a proxy opens no connection.
     */
    private static final String HTTPS_URL = "https://www.proxy-check.example";

    private SubioPlatform() {

        this.componentMap = new ComponentMap();
    }

    /**
     * Scans every META-INF/MANIFEST.MF visible to this class's loader and builds the version from
     * the first one with a non-empty SubioPlatform-Version attribute; manifests without it are
     * skipped.
     */
    public static SubioVersion getVersion() {

        Enumeration resources;

        try {
            resources = SubioPlatform.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        } catch (IOException e) {

            // Failure to enumerate the resources is wrapped unchecked, so callers need not handle
            // IOException.
            throw new RuntimeException(e);
        }

        while (resources.hasMoreElements()) {

            try {

                final URL url = (URL) resources.nextElement();
                final Manifest manifest;
                // try-with-resources closes each manifest stream even when parsing it fails.
                try (InputStream in = url.openStream()) {
                    manifest = new Manifest(in);
                }

                final Attributes attributes = manifest.getMainAttributes();

                final String version = attributes.getValue("SubioPlatform-Version");
                if (StringUtils.isEmpty(version)) {

                    continue;
                }

                // StringUtils.split drops empty tokens, so "2.14.3" yields [2, 14, 3] and becomes
                // major 2, minor 14, patch 3; a value with fewer than three parts or a non-numeric
                // part throws from the indexing or parseInt below, outside the IOException
                // handler.
                final String[] versionParts = StringUtils.split(version, ".");
                // Read from the same manifest as the version; getValue returns null when the
                // attribute is absent, and the value is passed to fromString as it is.
                final String stability = attributes.getValue("SubioPlatform-Stability");

                return new SubioVersion(
                        Integer.parseInt(versionParts[0]),
                        Integer.parseInt(versionParts[1]),
                        Integer.parseInt(versionParts[2]),
                        SubioVersion.Stability.fromString(stability));

            } catch (IOException e) {

                throw new RuntimeException(e);
            }
        }

        // Reached when no manifest has the attribute, including when no manifest is found at all.
        throw new RuntimeException("SubioPlatform-Version was not found.");
    }

    /**
     * Runs the stages in a fixed order, each firing its own load-state event only after it
     * succeeds; a stage that throws ends the sequence, so the later managers stay null and LOADED
     * is never fired.
     */
    public void startup() {

        fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.STARTED));

        initPluginManager();
        initPreferenceManager();
        initOrganismManager();
        initBiologicalTableManager();
        initSeriesManager();
        initMainFrame();
        // PLUGIN_LOADED is fired only after the main frame stage, so listeners reacting to it can
        // reach every manager and the frame.
        notifyPluginLoaded();

        // Proxy setup runs after all components exist; unlike the init stages, a failed lookup is
        // logged or skipped rather than thrown.
        configureProxies();

        this.initialized = true;

        fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.LOADED));
    }

    private void configureProxies() {

        // Java の ProxySelector を有効にする（システム設定のプロキシを読み込むように設定する）
        System.setProperty("java.net.useSystemProxies", "true");

        // HTTP is resolved before HTTPS, and each lookup is independent, so a failed lookup for
        // one scheme does not stop the other.
        configureProxy(ProxyProtocol.HTTP);
        configureProxy(ProxyProtocol.HTTPS);

        // Fired even when no proxy was found or a lookup failed, so listeners cannot infer from it
        // that proxy properties were actually set.
        fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.PROXY_PROPERTIES_SET));
    }

    /**
     * Asks the default ProxySelector which proxy it would use for the probe URL of the given
     * scheme and copies the first answer into that scheme's proxyHost and proxyPort system
     * properties.
     */
    private void configureProxy(ProxyProtocol protocol) {

        String url, protocolStr;

        // Any value other than HTTP takes the https branch; the enum declares only these two
        // values.
        if (protocol == ProxyProtocol.HTTP) {
            url = HTTP_URL;
            protocolStr = "http";
        } else {
            url = HTTPS_URL;
            protocolStr = "https";
        }

        ProxySelector selector = ProxySelector.getDefault();

        List list;

        try {
            list = selector.select(new URI(url));
        } catch (URISyntaxException ex) {
            // A malformed probe URL is only logged at INFO, and that scheme is left without proxy
            // properties.
            logger.log(Level.INFO, "", ex);
            return;
        }

        // No candidates means nothing to configure; existing system properties are left untouched.
        if (list == null || list.size() <= 0) {
            return;
        }

        // Only the first candidate is used: for a selector answering [host proxy.local port 8080,
        // DIRECT], the properties become host proxy.local and port 8080.
        Proxy proxy = (Proxy) list.get(0);
        // A DIRECT entry has a null address and so leads to the No Proxy branch; any address that
        // is given is assumed to be an InetSocketAddress by this cast.
        InetSocketAddress sockAddr = (InetSocketAddress) proxy.address();

        if (sockAddr != null) {
            String host = sockAddr.getHostName();
            int port = sockAddr.getPort();
            // On the http branch with port 8080 this sets http.proxySet=true,
            // http.proxyHost=<host> and http.proxyPort=8080.
            System.setProperty(protocolStr + ".proxySet", "true");
            System.setProperty(protocolStr + ".proxyHost", host);
            System.setProperty(protocolStr + ".proxyPort", String.valueOf(port));

            logger.info(protocolStr + ".proxyHost=" + host);
            logger.info(protocolStr + ".proxyPort=" + port);
        } else {
            // Properties set earlier for the same scheme are not cleared in this case.
            logger.info("No Proxy");
        }
    }

    private void initPreferenceManager() {

        // プリファレンスマネージャの初期化
        final String errorMessage = "Failed to instantiate " + preferenceManagerClass.getName();
        RuntimeException initializationException = null;
        try {

            // Uses the no-arg constructor found by getDeclaredConstructor; a reflective failure
            // becomes an IllegalStateException that is logged at SEVERE and rethrown, ending
            // startup before PREFERENCE_MANAGER_LOADED is fired.
            preferenceManager = (IPreferenceManager) preferenceManagerClass.getDeclaredConstructor().newInstance();

        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException e) {

            initializationException = createInstantiationException(errorMessage, e);
        }

        if (initializationException != null) {

            logFailure(initializationException.getMessage(), initializationException);
            throw initializationException;
        }

        fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.PREFERENCE_MANAGER_LOADED));
    }

    private void initPluginManager() {

        // プラグインマネージャの初期化
        final String errorMessage = "Failed to instantiate " + pluginManagerClass.getName();
        RuntimeException initializationException = null;
        try {

            // Runs first in startup, so the plugin manager exists before any other manager is
            // created.
            pluginManager = (IPluginManager) pluginManagerClass.getDeclaredConstructor().newInstance();

            final PluginReader reader = new PluginReader();
            // registerPlugins takes a DefaultPluginManager, so a replacement plugin manager class
            // must extend it; otherwise the cast throws a ClassCastException, which is not among
            // the caught types and reaches the caller unwrapped and unlogged here.
            reader.registerPlugins((DefaultPluginManager) pluginManager);

        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException e) {

            initializationException = createInstantiationException(errorMessage, e);
        }

        if (initializationException != null) {

            logFailure(initializationException.getMessage(), initializationException);
            throw initializationException;
        }

        fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.PLUGIN_MANAGER_LOADED));
    }

    private void initOrganismManager() {

        final String errorMessage = "Failed to instantiate " + organismManagerClass.getName();
        RuntimeException initializationException = null;
        try {

            organismManager = (IOrganismManager) organismManagerClass.getDeclaredConstructor().newInstance();

        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException e) {

            initializationException = createInstantiationException(errorMessage, e);
        }

        // Same pattern as the other stages; Objects.nonNull is equivalent to the != null test they
        // use.
        if (Objects.nonNull(initializationException)) {

            logFailure(initializationException.getMessage(), initializationException);
            throw initializationException;
        }

        fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.ORGANISM_MANAGER_LOADED));
    }

    private void initBiologicalTableManager() {

        final String errorMessage = "Failed to instantiate " + biologicalTableManagerClass.getName();
        RuntimeException initializationException = null;
        try {

            biologicalTableManager = (IBiologicalTableManager) biologicalTableManagerClass.getDeclaredConstructor().newInstance();

        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException e) {

            initializationException = createInstantiationException(errorMessage, e);
        }

        if (Objects.nonNull(initializationException)) {

            logFailure(initializationException.getMessage(), initializationException);
            throw initializationException;
        }

        this.fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.BIOLOGICAL_TABLE_MANAGER_LOADED));
    }

    private void initSeriesManager() {

        // シリーズマネージャの初期化
        final String errorMessage = "Failed to instantiate " + seriesManagerClass.getName();
        RuntimeException initializationException = null;
        try {

            seriesManager = (ISeriesManager) seriesManagerClass.getDeclaredConstructor().newInstance();

        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException e) {

            initializationException = createInstantiationException(errorMessage, e);
        }

        if (initializationException != null) {

            logFailure(initializationException.getMessage(), initializationException);
            throw initializationException;
        }

        fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.SERIES_MANAGER_LOADED));
    }

    private void initMainFrame() {

        // メインフレームの初期化
        final String errorMessage = "Failed to instantiate " + mainFrameClass.getName();
        RuntimeException initializationException = null;
        try {

            // Constructs the frame on whatever thread called startup; no switch to the EDT happens
            // here.
            mainFrame = (JFrame) mainFrameClass.getDeclaredConstructor().newInstance();

        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException e) {

            initializationException = createInstantiationException(errorMessage, e);
        }

        if (initializationException != null) {

            logFailure(initializationException.getMessage(), initializationException);
            throw initializationException;
        }

        fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.MAIN_FRAME_LOADED));
    }

    /**
     * Builds the exception thrown by the init stages: an InvocationTargetException is replaced by
     * the exception the constructor itself threw, giving a message such as "Failed to instantiate
     * a.B. Root cause: java.lang.NullPointerException: x".
     */
    private RuntimeException createInstantiationException(String message, Exception ex) {

        Throwable exceptionToLog = ex;
        if (ex instanceof InvocationTargetException) {

            final InvocationTargetException ite = (InvocationTargetException) ex;
            final Throwable targetException = ite.getTargetException();
            if (targetException != null) {

                exceptionToLog = targetException;
            }
        }

        String exceptionMessage = message + ". Root cause: " + exceptionToLog.getClass().getName();
        // A null or blank message is omitted, so the text ends at the exception class name instead
        // of a dangling colon.
        if (StringUtils.isNotBlank(exceptionToLog.getMessage())) {

            exceptionMessage += ": " + exceptionToLog.getMessage();
        }

        // The unwrapped exception becomes the cause, so the reflective wrapper does not appear in
        // the cause chain.
        return new IllegalStateException(exceptionMessage, exceptionToLog);
    }

    private void logFailure(String logMessage, Throwable exceptionToLog) {

        // The message carries the full stack trace as text, and the same throwable is also
        // attached to the log record.
        logger.log(Level.SEVERE, logMessage + System.lineSeparator() + stackTraceToString(exceptionToLog), exceptionToLog);
    }

    private String stackTraceToString(Throwable exceptionToLog) {

        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        exceptionToLog.printStackTrace(printWriter);

        return stringWriter.toString();
    }

    private void notifyPluginLoaded() {

        // This event carries no plugin data; it only marks the point in startup after the main
        // frame stage.
        fireLoadStateChanged(new LoadStateEvent(this, LoadStateEvent.StateValue.PLUGIN_LOADED));
    }

    /**
     * Null until startup has completed the main frame stage.
     */
    public JFrame getMainFrame() {

        return this.mainFrame;
    }

    /**
     * Rejects changes after startup and null classes, then requires a public no-arg constructor,
     * because getConstructor finds only public ones; the class's type is checked only by the
     * JFrame cast during startup. Each failure is logged at SEVERE before it is thrown.
     */
    public void setMainFrameClass(Class klass) {

        RuntimeException exception = null;

        if (initialized) {

            exception = new IllegalStateException("Already initialized.");

        } else if (Objects.isNull(klass)) {

            exception = new IllegalArgumentException("klass is null");
        }

        if (Objects.nonNull(exception)) {

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        try {

            // The constructor found is discarded; the call only verifies that one exists.
            klass.getConstructor();

        } catch (SecurityException ex) {

            // Only this setter turns a SecurityException into an IllegalArgumentException; the
            // other setters catch only NoSuchMethodException.
            exception = new IllegalArgumentException("Invalid JFrame class", ex);

        } catch (NoSuchMethodException ex) {

            exception = new IllegalArgumentException("Specifies JFrame class is not valid. The default constructor not found.", ex);
        }

        if (Objects.nonNull(exception)) {

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        // Assigned only after every check passes, so a rejected class leaves the previous one in
        // place.
        Class oldValue = this.mainFrameClass;
        this.mainFrameClass = klass;
        firePropertyChange(MAIN_FRAME_CLASS_PROPERTY, oldValue, klass);
    }

    public ISeriesManager getSeriesManager() {

        return this.seriesManager;
    }

    /**
     * Same checks as setMainFrameClass, except that a missing public no-arg constructor is logged
     * and thrown directly from the catch block.
     */
    public void setSeriesManagerClass(Class klass) {

        RuntimeException exception = null;
        if (initialized) {

            exception = new IllegalStateException("Already initialized");

        } else if (Objects.isNull(klass)) {

            exception = new IllegalArgumentException("klass is null");
        }

        if (Objects.nonNull(exception)) {

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        try {

            klass.getConstructor();

        } catch (NoSuchMethodException ex) {

            exception = new IllegalArgumentException("Specifies ISeriesManager class is not valid. The default constructor not found.", ex);
            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        Class oldValue = this.seriesManagerClass;
        this.seriesManagerClass = klass;
        firePropertyChange(SERIES_MANAGER_CLASS_PROPERTY, oldValue, klass);
    }

    public IPluginManager getPluginManager() {

        return this.pluginManager;
    }

    /**
     * Besides these checks, the class must satisfy the DefaultPluginManager cast in
     * initPluginManager, which is not tested here.
     */
    public void setPluginManagerClass(Class klass) {

        RuntimeException exception = null;
        if (initialized) {

            exception = new IllegalStateException("Already initialized.");

        } else if (Objects.isNull(klass)) {

            exception = new IllegalArgumentException("klass is null");
        }

        if (Objects.nonNull(exception)) {

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        try {

            klass.getConstructor();

        } catch (NoSuchMethodException ex) {

            exception = new IllegalArgumentException("Specifies IPluginManager class is not valid. The default constructor not found.", ex);
            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        Class oldValue = this.pluginManagerClass;
        this.pluginManagerClass = klass;
        firePropertyChange(PLUGIN_MANAGER_CLASS_PROPERTY, oldValue, klass);
    }

    /**
     * Not created by startup; it delegates to RegionManagerImpl.getInstance instead of returning a
     * field set during initialization.
     */
    public IRegionManager getRegionManager() {

        return RegionManagerImpl.getInstance();
    }

    public IOrganismManager getOrganismManager() {

        return organismManager;
    }

    /**
     * Same checks as the other setters; type compatibility with IOrganismManager is tested only by
     * the cast during startup.
     */
    public void setOrganismManagerClass(Class klass) {

        RuntimeException exception = null;
        if (initialized) {

            exception = new IllegalStateException("Already initialized");

        } else if (Objects.isNull(klass)) {

            exception = new IllegalArgumentException("klass is null");
        }

        if (Objects.nonNull(exception)) {

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        try {

            klass.getConstructor();

        } catch (NoSuchMethodException ex) {

            exception = new IllegalArgumentException(
                    "Specified IOrganism class is not valid. The default constructor not found.", ex);

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        Class oldValue = this.organismManagerClass;
        this.organismManagerClass = klass;
        firePropertyChange(ORGANISM_MANAGER_CLASS_PROPERTY, oldValue, klass);
    }

    public IBiologicalTableManager getBiologicalTableManager() {

        return biologicalTableManager;
    }

    /**
     * Same checks as the other setters; the IBiologicalTableManager cast during startup is the
     * only type check.
     */
    public void setBiologicalTableManagerClass(Class klass) {

        RuntimeException exception = null;

        if (initialized) {

            exception = new IllegalStateException("Already initialized.");

        } else if (Objects.isNull(klass)) {

            exception = new IllegalArgumentException("klass is null");
        }

        if (Objects.nonNull(exception)) {

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        try {

            klass.getConstructor();

        } catch (NoSuchMethodException ex) {

            exception = new IllegalArgumentException(
                    "Specified IBiologicalTableManager class is not valid. The default constructor not found.", ex);

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        Class oldValue = this.biologicalTableManagerClass;
        this.biologicalTableManagerClass = klass;
        firePropertyChange(BIOLOGICAL_TABLE_MANAGER_CLASS_PROPERTY, oldValue, klass);
    }

    public IPreferenceManager getPreferenceManager() {

        return this.preferenceManager;
    }

    /**
     * Same checks as the other setters; an incompatible class is detected only by the
     * IPreferenceManager cast during startup.
     */
    public void setPreferenceManagerClass(Class klass) {

        RuntimeException exception = null;
        if (initialized) {

            exception = new IllegalStateException("Already initialized");

        } else if (Objects.isNull(klass)) {

            exception = new IllegalArgumentException("klass is null");
        }

        if (Objects.nonNull(exception)) {

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        try {

            klass.getConstructor();

        } catch (NoSuchMethodException ex) {

            exception = new IllegalArgumentException("Specifies IPreferenceManager class is not valid. The default constructor not found.", ex);
            logger.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        Class oldValue = this.preferenceManagerClass;
        this.preferenceManagerClass = klass;
        firePropertyChange(PREFERENCE_MANAGER_CLASS_PROPERTY, oldValue, klass);
    }

    /**
     * Available from construction, unlike the managers, which need startup.
     */
    public ComponentMap getComponentMap() {

        return componentMap;
    }

    /**
     * Registration is refused once startup has completed; removal below has no such check and
     * works at any time.
     */
    public void addLoadStateListener(LoadStateListener listener) {

        if (isInitialized()) {

            throw new IllegalStateException("Already initialized");
        }

        this.listenerList.add(LoadStateListener.class, listener);
    }

    public void removeLoadStateListener(LoadStateListener listener) {

        this.listenerList.remove(LoadStateListener.class, listener);
    }

    /**
     * Walks the pair array from its end, so listeners hear events in reverse order of
     * registration: with A then B added, the array is [LoadStateListener, A, LoadStateListener,
     * B], i starts at 2, and B is called before A.
     */
    private void fireLoadStateChanged(LoadStateEvent evt) {

        Object[] listeners = this.listenerList.getListenerList();
        LoadStateEvent ourEvt = null;

        for (int i = listeners.length - 2; 0 <= i; i -= 2) {

            if (listeners[i] == LoadStateListener.class) {

                // One copy of the event is made lazily and shared by every listener; when no
                // listener is registered, no copy is created.
                if (ourEvt == null) {

                    ourEvt = new LoadStateEvent(evt.getSource(), evt.getState());
                }

                ((LoadStateListener) listeners[i + 1]).stateChanged(ourEvt);
            }
        }
    }

    /**
     * True only after a startup call has run to completion.
     */
    public boolean isInitialized() {

        return initialized;
    }

    /**
     * プラットフォームのインスタンスを取得するためのメソッドです。
     *
     * @return プラットフォームのインスタンス
     */
    public static SubioPlatform getInstance() {

        // The field is assigned during class initialization, so every caller sees the same fully
        // built instance without further synchronization.
        return instance;
    }
}
