/*
 * Tests SignalColorRangeMap for a series stored in a temporary folder. It checks the default
 * colour range for each signal kind and that the scale follows the series' axis once the series is
 * selected. It also checks saving ranges and reading them back, the lower colour following the
 * platform preference, and defaults when a stored value does not parse. The platform starts with
 * the Preferences class below as its preference manager, so the range colours come from it.
 */
package jp.elvera.framework.model;

import static jp.elvera.framework.model.SignalKind.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.preference.IPreferenceManager;
import jp.elvera.framework.ui.ScaleType;

class SignalColorRangeMapTest {

    /** The host's preference, whose lower colour the user changes. */
    public static class Preferences extends PropertyChangeObservable implements IPreferenceManager, IPlatformPreference {
        /**
         * The constructor stores the newest instance here, so the test can reach the object the
         * platform created from the class.
         */
        static Preferences instance;
        private Color lower = Color.BLUE;
        public Preferences() { instance = this; }
        @Override public IPlatformPreference getPlatformPreference() { return this; }
        @Override public Color getLowerColor() { return lower; }
        @Override public Color getMiddleColor() { return Color.WHITE; }
        @Override public Color getUpperColor() { return Color.RED; }
        /**
         * The lowerColor change fired here is what the later checks rely on to see the new colour
         * in the ranges.
         */
        void setLowerColor(Color color) {
            final Color old = lower;
            lower = color;
            firePropertyChange("lowerColor", old, color);
        }
    }

    @Test
    void defaultsSavesFollowsTheAxisScaleAndThePreferenceColours(@TempDir Path dir) throws Exception {
        // Both folders are static and set before startup, so series and plugin folders stay in the
        // temporary directory.
        IOUtils.FOLDER_SERIES = dir.toString();
        IOUtils.FOLDER_PLUGINS = dir.resolve("plugins").toString();
        Files.createDirectory(dir.resolve("S1"));
        final SubioPlatform platform = SubioPlatform.getInstance();
        // The preference class is set before startup, which is when the platform creates its
        // preference manager.
        platform.setPreferenceManagerClass(Preferences.class);
        platform.startup();

        final TestSeries series = TestSeries.withSignals("S1");
        final SignalColorRangeMap map = series.getSignalColorRangeMap();
        final IColorRange processed = map.getColorRange(PROCESSED_SIGNAL);
        assertEquals(ScaleType.LINEAR, processed.getScaleType());
        // The processed signal defaults to a linear range from -2 to 2 around an anchor of 0,
        // taking its lower and middle colours from Preferences.
        assertEquals(-2f, processed.getLowerValue());
        assertEquals(0f, processed.getAnchorValue());
        assertEquals(2f, processed.getUpperValue());
        assertEquals(Color.BLUE, processed.getLowerColor());
        assertEquals(Color.WHITE, processed.getAnchorColor());
        final IColorRange raw = map.getColorRange(CH1_RAW_SIGNAL);
        // The ch1 raw signal defaults to a log range with an upper value of 100000.
        assertEquals(ScaleType.LOG, raw.getScaleType());
        assertEquals(100000f, raw.getUpperValue());

        // Once the series is selected, the range follows its axis scale.
        platform.getSeriesManager().add(series);
        platform.getSeriesManager().setSelectedElement(series);
        series.getSignalAxisMap().getAxis(PROCESSED_SIGNAL).setLog(true);
        assertTrue(map.getColorRange(PROCESSED_SIGNAL).isLogScale());
        series.getSignalAxisMap().getAxis(PROCESSED_SIGNAL).setLog(false);
        // Switching back to linear returns the very range object from the start, so the linear
        // range is kept rather than rebuilt.
        assertSame(processed, map.getColorRange(PROCESSED_SIGNAL));

        // RGBColorRange takes the lower value and colour, the upper value and colour, the scale,
        // then the anchor value and colour: here -1 blue, 3 red, anchor 1 white.
        map.setColorRange(PROCESSED_SIGNAL, new RGBColorRange(-1, Color.BLUE, 3, Color.RED, ScaleType.LINEAR, 1, Color.WHITE));
        map.save(PROCESSED_SIGNAL);
        map.setColorRange(INTERMEDIATE_SIGNAL, new HSBColorRange(5, Color.GREEN, 500, Color.BLACK, ScaleType.LOG, 50, Color.YELLOW));
        map.save(INTERMEDIATE_SIGNAL);
        IColorRange read = null;
        // Polls up to 50 times, 100 ms apart, rebuilding the series each time until the saved
        // upper value 3 is read back.
        for (int i = 0; i < 50 && (read == null || read.getUpperValue() != 3f); i++) {
            Thread.sleep(100);
            read = TestSeries.withSignals("S1").getSignalColorRangeMap().getColorRange(PROCESSED_SIGNAL);
        }
        assertEquals(-1f, read.getLowerValue());
        assertEquals(1f, read.getAnchorValue());
        assertEquals(3f, read.getUpperValue());
        // The intermediate range is read back at once and keeps its HSB class, its anchor colour
        // and its upper value.
        final IColorRange intermediate = TestSeries.withSignals("S1").getSignalColorRangeMap().getColorRange(INTERMEDIATE_SIGNAL);
        assertInstanceOf(HSBColorRange.class, intermediate);
        assertEquals(Color.YELLOW, intermediate.getAnchorColor());
        assertEquals(500f, intermediate.getUpperValue());

        // The preference change is fired on the event thread, and the call waits for it to finish.
        SwingUtilities.invokeAndWait(() -> Preferences.instance.setLowerColor(Color.MAGENTA));
        assertEquals(Color.MAGENTA, map.getColorRange(CH1_RAW_SIGNAL).getLowerColor());
        // The saved processed range also takes the new lower colour, while its saved upper value
        // of 3 stays.
        assertEquals(Color.MAGENTA, map.getColorRange(PROCESSED_SIGNAL).getLowerColor());
        assertEquals(3f, map.getColorRange(PROCESSED_SIGNAL).getUpperValue());

        // A stored value that is not a number gives the defaults.
        Files.createDirectory(dir.resolve("S2"));
        // The backslash before the space is how a properties file writes the key Processed Signal.
        Files.writeString(dir.resolve("S2/series.settings"), "Processed\\ Signal.colorRange.lowerValue = abc\n");
        // -2 is the same default lower value seen for the processed signal at the start.
        assertEquals(-2f, TestSeries.withSignals("S2").getSignalColorRangeMap().getColorRange(PROCESSED_SIGNAL).getLowerValue());
    }
}
