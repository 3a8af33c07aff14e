/*
 * Exercises the singleton platform in two ordered steps. First, each setter must refuse null or a
 * class without a public no-arg constructor. Then startup runs with a temporary plug-in folder
 * that holds one empty jar. The test then checks the default managers, the load-state events, the
 * logged jar that was not loaded, and that configuration calls fail afterwards.
 */
package jp.elvera.framework;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.event.LoadStateEvent;
import jp.elvera.framework.event.LoadStateEvent.StateValue;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.DefaultBiologicalTableManager;
import jp.elvera.framework.model.DefaultOrganismManager;
import jp.elvera.framework.model.DefaultSeriesManager;
import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.preference.DefaultPreferenceManager;

/** The platform starts once per JVM: the setter checks run before startup, the rest after it. */
@TestMethodOrder(OrderAnnotation.class)
class SubioPlatformTest {

    /**
     * getInstance gives the shared platform, so both tests act on it even though JUnit creates a
     * new test object for each method.
     */
    private final SubioPlatform platform = SubioPlatform.getInstance();

    @Test
    @Order(1)
    void settersRejectNullAndClassesWithoutPublicNoArgConstructor() {
        assertThrows(IllegalArgumentException.class, () -> platform.setMainFrameClass(null));
        // Integer has no public no-arg constructor, so it is the class the setters must refuse.
        assertThrows(IllegalArgumentException.class, () -> platform.setMainFrameClass(Integer.class));
        assertThrows(IllegalArgumentException.class, () -> platform.setSeriesManagerClass(Integer.class));
        assertThrows(IllegalArgumentException.class, () -> platform.setPluginManagerClass(null));
        assertThrows(IllegalArgumentException.class, () -> platform.setOrganismManagerClass(Integer.class));
        assertThrows(IllegalArgumentException.class, () -> platform.setBiologicalTableManagerClass(null));
        assertThrows(IllegalArgumentException.class, () -> platform.setPreferenceManagerClass(Integer.class));
    }

    @Test
    @Order(2)
    void startupBuildsManagersFiresEachStateOnceAndRefusesUnactivatedPlugins(@TempDir Path dir) throws Exception {
        // A plug-in jar in the plugins folder: the activation stand-in refuses it.
        IOUtils.FOLDER_PLUGINS = dir.toString();
        // The jar has no entries, and only its file name is checked, through the log records
        // below.
        new JarOutputStream(Files.newOutputStream(dir.resolve("sample-plugin.jar"))).close();
        final List<LogRecord> logged = new ArrayList<>();
        final Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // The handler is attached by logger name, so records logged under that name reach the
        // list.
        Logger.getLogger("jp.elvera.framework.license.PluginReader").addHandler(handler);

        final List<StateValue> states = new ArrayList<>();
        platform.addLoadStateListener((LoadStateEvent e) -> states.add(e.getState()));
        platform.setMainFrameClass(JFrame.class);
        platform.startup();

        assertTrue(platform.isInitialized());
        // The count and the sorted comparison together show that each StateValue fired exactly
        // once, in whatever order. sorted() uses the enum's declaration order.
        assertEquals(StateValue.values().length, states.size());
        assertEquals(List.of(StateValue.values()), states.stream().sorted().toList());
        // Only one position is fixed: LOADED must be the last event.
        assertEquals(StateValue.LOADED, states.getLast());
        assertInstanceOf(JFrame.class, platform.getMainFrame());
        assertInstanceOf(DefaultSeriesManager.class, platform.getSeriesManager());
        assertInstanceOf(DefaultOrganismManager.class, platform.getOrganismManager());
        assertInstanceOf(DefaultBiologicalTableManager.class, platform.getBiologicalTableManager());
        assertInstanceOf(DefaultPreferenceManager.class, platform.getPreferenceManager());
        assertNotNull(platform.getPreferenceManager().getPlatformPreference().getLowerColor());

        // The manager is cast to its default type to reach getPlugins. An empty list means the jar
        // was not taken as a plug-in.
        assertTrue(((DefaultPluginManager) platform.getPluginManager()).getPlugins().isEmpty());
        assertTrue(logged.stream().anyMatch(r -> r.getMessage().contains("sample-plugin.jar")));

        // Once the platform is initialized, adding a listener and setting a class both throw
        // IllegalStateException instead of changing it.
        assertThrows(IllegalStateException.class, () -> platform.addLoadStateListener(e -> { }));
        assertThrows(IllegalStateException.class, () -> platform.setMainFrameClass(JFrame.class));
        assertThrows(IllegalStateException.class, () -> platform.setSeriesManagerClass(DefaultSeriesManager.class));
        assertThrows(IllegalStateException.class, () -> platform.setPreferenceManagerClass(DefaultPreferenceManager.class));
    }
}
